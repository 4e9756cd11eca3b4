package com.almenex.tickethoy.app.TH;

// Shows the terms from the "TextoTC" extra exactly like the privacy screen does.
public class TerminosCondicionesActivity extends PrivacidadActivity {}
