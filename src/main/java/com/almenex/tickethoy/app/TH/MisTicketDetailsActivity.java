/*
 * Shows the details of one purchased ticket, loaded from a remote JSON service. onCreate takes the
 * purchase number from the intent extras and starts a THAPICall GET request. The callback fills
 * the screen from the first object of the returned array: it picks the status panels by Id_Estado,
 * fills in the amounts and the alert text, then swaps the loading layout for the scroll view. The
 * callback also stores Id_Compra in idTicket, which pagarPendienteClick later passes to the
 * checkout screen. When the extras hold CompraUltimoPaso, a finish button appears that can offer
 * to add the show to the calendar.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MisTicketDetailsActivity extends Activity {

    /**
     * Preferences file named after MainActivity's simple name, so it shares keys such as
     * CiudadClienteNombre and ClienteID with that activity; onCreate, the click listeners and
     * onActivityResult all read it.
     */
    SharedPreferences mSharedPreferences;
    /**
     * Stays -1 until the API callback sets it, so a pay click made before the response arrives
     * sends -1 to the checkout screen.
     */
    int idTicket = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_ticket_details);

        // Must be assigned before the country label and the API request below, since both read
        // from it.
        mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        TextView paisActual = (TextView) findViewById(R.id.paisActual);
        paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());

        // Bundle.getInt returns 0 when CompraID is absent, so the request URL would then ask for
        // ticket 0.
        String Ticket = String.valueOf(this.getIntent().getExtras().getInt("CompraID"));
        // Held in a final local so the callback can check for CompraUltimoPaso after the response
        // arrives.
        final Bundle extras = this.getIntent().getExtras();
        THAPICall mAPICall = new THAPICall(new CallBackInterface() {
            @Override
            public void callbackMethod(HttpResponse httpResponse, String ServerResponse) {
                Log.i("BoletosApp", "Ticket=" + ServerResponse);
                try {
                    // Only the first element of the response array is used; any JSON error from
                    // here on jumps to the outer catch, which leaves the loading layout showing
                    // and the scroll view hidden.
                    JSONObject mJSONObject = new JSONArray(ServerResponse).getJSONObject(0);

                    RelativeLayout rlPagar = (RelativeLayout) findViewById(R.id.statusPagar);
                    RelativeLayout rlCodigo = (RelativeLayout) findViewById(R.id.statusCodigo);
                    RelativeLayout rlExpirCancel = (RelativeLayout) findViewById(R.id.statusExpirCancel);
                    TextView txtCodigo = (TextView) findViewById(R.id.txtCodigoCliente);
                    ImageView imgCodigoQR = (ImageView) findViewById(R.id.imgCodigoQR);
                    TextView txtRetirado = (TextView) findViewById(R.id.txtRetirado);
                    TextView txtExpirCancel = (TextView) findViewById(R.id.txtExpirCancel);

                    idTicket = mJSONObject.getInt("Id_Compra");

                    // States 1 to 5 pick the visible panel: 1 shows the pay panel, 2 shows the
                    // code and QR image, and 3, 4 and 5 show the expired or cancelled panel with
                    // retirada, cancelado or expirado text; any other value changes no panel
                    // visibility.
                    switch (mJSONObject.getInt("Id_Estado")) {
                        case 1:
                            rlPagar.setVisibility(View.VISIBLE);
                            rlCodigo.setVisibility(View.GONE);
                            rlExpirCancel.setVisibility(View.GONE);
                            break;
                        case 2:
                            rlPagar.setVisibility(View.GONE);
                            txtCodigo.setText(mJSONObject.getString("Codigo"));
                            // The QR image is built from the same Codigo text shown in txtCodigo,
                            // with 500 passed as the size argument and no extra bundle.
                            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(mJSONObject.getString("Codigo"), null, "TEXT_TYPE",  BarcodeFormat.QR_CODE.toString(), 500);
                            Bitmap bitmap = null;
                            try {
                                bitmap = qrCodeEncoder.encodeAsBitmap();
                                imgCodigoQR.setImageBitmap(bitmap);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            rlCodigo.setVisibility(View.VISIBLE);
                            // In state 2 only the retirado label inside the code panel is hidden,
                            // while the panel itself is shown.
                            txtRetirado.setVisibility(View.GONE);
                            rlExpirCancel.setVisibility(View.GONE);
                            break;
                        case 3:
                            rlPagar.setVisibility(View.GONE);
                            rlCodigo.setVisibility(View.GONE);
                            rlExpirCancel.setVisibility(View.VISIBLE);
                            txtExpirCancel.setText(getResources().getString(R.string.retirada));
                            break;
                        case 4:
                            rlPagar.setVisibility(View.GONE);
                            rlCodigo.setVisibility(View.GONE);
                            rlExpirCancel.setVisibility(View.VISIBLE);
                            txtExpirCancel.setText(getResources().getString(R.string.cancelado));
                            break;
                        case 5:
                            rlPagar.setVisibility(View.GONE);
                            rlCodigo.setVisibility(View.GONE);
                            rlExpirCancel.setVisibility(View.VISIBLE);
                            txtExpirCancel.setText(getResources().getString(R.string.expirado));
                            break;
                    }

                    TextView txtNombreShow = (TextView) findViewById(R.id.txtTicketNombreShow);
                    txtNombreShow.setText(mJSONObject.getString("Nombre"));
                    TextView txtNombreLugar = (TextView) findViewById(R.id.txtTicketNombreLugar);
                    txtNombreLugar.setText(mJSONObject.getString("Complejo"));
                    TextView txtFecha = (TextView) findViewById(R.id.txtTicketFecha);
                    txtFecha.setText(mJSONObject.getString("Fecha_Text"));
                    TextView txtNombreUbicacion = (TextView) findViewById(R.id.txtNombreUbicacion);
                    txtNombreUbicacion.setText(mJSONObject.getString("Ubicacion"));
                    TextView txtCantidadEntradas = (TextView) findViewById(R.id.txtCantidadEntradas);
                    txtCantidadEntradas.setText(mJSONObject.getString("Cantidad"));
                    TextView txtSubTotal = (TextView) findViewById(R.id.txtSubtotal);
                    txtSubTotal.setText("$" + mJSONObject.getString("Importe_Subtotal"));
                    TextView txtServiceCharge = (TextView) findViewById(R.id.txtServiceCharge);
                    // Exact string comparison, so "0.00" hides both the amount and its label
                    // textView7, while a zero written any other way, such as "0", is still shown
                    // as "$0".
                    if (!mJSONObject.getString("Importe_Servicio").equals("0.00")) {
                        txtServiceCharge.setText("$" + mJSONObject.getString("Importe_Servicio"));
                    } else {
                        TextView textServicio = (TextView) findViewById(R.id.textView7);

                        txtServiceCharge.setVisibility(View.GONE);
                        textServicio.setVisibility(View.GONE);
                    }
                    final TextView txtIntereses = (TextView) findViewById(R.id.txtIntereses);
                    // Same rule as the service charge: only the exact text "0.00" hides the
                    // interest amount and its label textView8.
                    if (!mJSONObject.getString("Importe_Intereses").equals("0.00")) {
                        txtIntereses.setText("$" + mJSONObject.getString("Importe_Intereses"));
                    } else {
                        TextView textIntereses = (TextView) findViewById(R.id.textView8);

                        txtIntereses.setVisibility(View.GONE);
                        textIntereses.setVisibility(View.GONE);
                    }
                    TextView txtTotal = (TextView) findViewById(R.id.txtTotal);
                    txtTotal.setText("$" + mJSONObject.getString("Importe_Total"));

                    final TextView textImportante = (TextView) findViewById(R.id.textoImportante);
                    // An empty alert skips this block, so textoImportante keeps whatever text the
                    // layout gives it.
                    if (!mJSONObject.getString("Texto_Alerta").isEmpty()) {

                        String message  = mJSONObject.getString("Texto_Alerta");
                        // Both CRLF and bare LF line breaks become <br/> so the HTML rendering
                        // below keeps the line structure.
                        message = message.replaceAll("(\r\n|\n)", "<br/>");
                        // The string result of the inner fromHtml call over the CDATA-wrapped text
                        // is parsed again as HTML by the outer call before it is displayed.
                        textImportante.setText(Html.fromHtml(Html.fromHtml("<![CDATA[" + message + "]]>").toString()));

                    }

                    // The loader is hidden only after every field above has been set, so an
                    // exception earlier in the try keeps the loading view on screen.
                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.ticketCarga);
                    rl.setVisibility(View.GONE);

                    ScrollView sv = (ScrollView) findViewById(R.id.scvTickets);
                    sv.setVisibility(View.VISIBLE);

                    // Fecha, unlike the display text Fecha_Text, is kept for the calendar
                    // listener, which parses it with the pattern yyyy-MM-dd HH:mm:ss.
                    final String fecha = mJSONObject.getString("Fecha");
                    final String NombreShow = mJSONObject.getString("Nombre");

                    // The finish button is only set up when the caller passed CompraUltimoPaso;
                    // otherwise it keeps its layout visibility.
                    if(extras.containsKey("CompraUltimoPaso")) {
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.btnFinalizarCompra);
                        layout.setVisibility(View.VISIBLE);
                        ImageButton finCompraButton = (ImageButton)findViewById(R.id.btnFinCompra);
                        finCompraButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A missing AddCalendar key reads as "", so only the exact value
                                // "true" shows the dialog, and any other value just closes the
                                // screen.
                                if (mSharedPreferences.getString("AddCalendar", "").contentEquals("true")) {
                                    final CustomDialog cdd=new CustomDialog(MisTicketDetailsActivity.this);

                                    cdd.setPositiveClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Calendar cal = Calendar.getInstance();
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            try {
                                                // A Fecha that doesn't match the pattern throws
                                                // ParseException, caught below, so no calendar
                                                // screen opens and the dialog stays open.
                                                cal.setTime(sdf.parse(fecha));

                                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                                intent.setType("vnd.android.cursor.item/event");
                                                // beginTime is in epoch milliseconds from the parsed
                                                // Calendar, interpreted in the device's default time
                                                // zone.
                                                intent.putExtra("beginTime", cal.getTimeInMillis());
                                                intent.putExtra("allDay", false);
                                                // FREQ=DAILY with COUNT=1 gives a single occurrence.
                                                intent.putExtra(CalendarContract.Events.RRULE, "FREQ=DAILY;COUNT=1");

                                                // The event lasts one hour
                                                intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
                                                intent.putExtra("title", NombreShow);
                                                startActivity(intent);
                                                // This screen is finished after the calendar editor
                                                // is launched, and the dialog is dismissed after
                                                // that.
                                                finish();

                                                cdd.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    cdd.setNegativeClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Declining the calendar opens ShowsActivity and
                                            // closes this screen.
                                            startActivity(new Intent(MisTicketDetailsActivity.this, ShowsActivity.class));
                                            finish();
                                        }
                                    });
                                    cdd.show();

                                } else {
                                    finish();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // THAPICall gets three pairs: the HTTP method, the ticket URL built from the purchase
        // number, and the client ID from preferences, which is "" when no ClienteID is stored.
        mAPICall.execute(new BasicNameValuePair("method", "GET"), new BasicNameValuePair("url", "https://api.boletos.example/ticket/" + Ticket + ".json"), new BasicNameValuePair("Id_Cliente", mSharedPreferences.getString("ClienteID", "")));
    }

    /**
     * Opens the checkout screen with the idTicket value the API callback stored.
     */
    public void pagarPendienteClick(View view) {
        Intent mIntent = new Intent(this, WebCheckoutActivity.class);
        mIntent.putExtra("idTicket", idTicket);
        startActivity(mIntent);
    }

	public void mapaClick(View view) {
		// Opens the nearby screen with no extras; this screen stays on the back stack.
		Intent intent = new Intent( this, QueHayCercaActivity.class);
		startActivity(intent);
	}

    public void volverClick(View view) {
        finish();
    }

    public void cambiarPaisClick(View view) {
        Intent intent=new Intent(MisTicketDetailsActivity.this,MainActivity.class);
        intent.putExtra("CambiarPais", true);
        // Request code 1 is what onActivityResult checks for to refresh the country label.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // An openScreen event is pushed to the Tag Manager data layer each time the activity
        // starts, not only on first creation.
        TagManager tagManager = TagManager.getInstance(this);
        DataLayer dataLayer = tagManager.getDataLayer();

        // The userID sent is the stored CiudadClienteID value, or "" when it is missing.
        String userID = this.getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE).getString("CiudadClienteID", "");

        if(userID == null){
            userID = "";
        }

        dataLayer.pushEvent("openScreen", DataLayer.mapOf(
                "screenName", "Detalle de Ticket",
                "userID", userID)
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The country label is refreshed only when the request started in cambiarPaisClick returns
        // result code 2; any other result leaves it unchanged.
        if( requestCode == 1 && resultCode == 2 ){
            TextView paisActual = (TextView) findViewById(R.id.paisActual);
            paisActual.setText( mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase() );
        }
    }

}
