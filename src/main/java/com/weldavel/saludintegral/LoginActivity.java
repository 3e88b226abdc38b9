/*
 * Entry screen that checks the login and password against the remote service. Each time the screen
 * starts it checks for an active network and closes the activity if there is none. Both the login
 * and the password-recovery clicks require a user row in the local database; without one, the user
 * is told to register. A valid login posts the credentials through ValidarLoginCliente off the UI
 * thread and, on success, opens PrincipalActivity and finishes this one, while recovery opens
 * CrearCredencialesActivity in edit mode.
 */
package com.weldavel.saludintegral;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weldavel.contrato.codigo.enums.CodigoEnums;
import com.weldavel.contrato.entrada.LoginPassword;
import com.weldavel.contrato.respuesta.RespuestaWs;
import com.weldavel.saludintegral.database.DataSource;
import com.weldavel.saludintegral.util.Utilis;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Activity de ingreso del usuario
 */
public class LoginActivity extends Activity {

	private ProgressDialog pDialog;
	DataSource dataSource;
	private static final String URL_INGRESO = Utilis.urlServicio("http://api.example/salud-integral-ws/webresources/usuario/validarLoginPassword");
	/**
	 * validarLogin copies these from the text fields on the UI thread before the task starts, and
	 * the background task then reads them.
	 */
	private String login, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		dataSource=new DataSource(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This runs in onStart rather than onCreate, so the check repeats each time the screen
		// becomes visible again.
		comprobarAccsesoInternet();
	}

	/**
	 * Click para registro nuevo de usuario
	 * @param v
	 */
	public void onClickNuevoRegistro(View v){
		Intent nxt = new Intent(getApplicationContext(), NuevoUsuarioActivity.class);
		startActivity(nxt);
	}

	/**
	 * Se abre CrearCredencialesActivity pero en modo acctualizacion
	 * @param v
	 */
	public void onClickRecuperarClave(View v){
		Cursor usu = dataSource.obtenerUsuarioRegistrado();
		// Recovery needs a stored user, because CrearCredencialesActivity in edit mode reads the
		// login from that row. The "editar" extra set to true selects its update endpoint.
		if (usu!=null && usu.moveToFirst()) {
			Intent nxt = new Intent(getApplicationContext(), CrearCredencialesActivity.class);
			nxt.putExtra("editar", true);
			startActivity(nxt);
		}else{
			registrarceDialog();
		}
	}

	public void onClickIngreso(View v){
		// Field validation comes first, so the local user lookup and the request run only when
		// both fields are filled. A missing local row shows the register dialog instead.
		if(validarLogin()){
      Cursor usu = dataSource.obtenerUsuarioRegistrado();
      if (usu!=null && usu.moveToFirst()) {
        new ValidarLoginCliente().execute();
      }else{
        registrarceDialog();
      }
		}
	}

	/**
	 * Posts a LoginPassword built from login and password. The respuesta field carries the result
	 * to onPostExecute.
	 */
	class ValidarLoginCliente extends AsyncTask<String, String, String> {

		RespuestaWs respuesta = null;

		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Validando Usuario...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Validating login and password
		 * */
		protected String doInBackground(String... args) {
			LoginPassword loginPassword = new LoginPassword();
			loginPassword.setPassword(password);
			loginPassword.setLogin(login);
			try {
				Gson gson = new Gson();
				HttpClient cliente = new DefaultHttpClient();
				HttpPost post = new HttpPost(URL_INGRESO);
				post.setHeader("content-type", "application/json");
				StringEntity entity = new StringEntity(gson.toJson(loginPassword));
				post.setEntity(entity);
				HttpResponse resp = cliente.execute(post);
				StatusLine statusLine = resp.getStatusLine();
				// Only an HTTP 200 body is parsed; any other status just logs and leaves respuesta
				// null.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					String respStr = EntityUtils.toString(resp.getEntity());
					respuesta = gson.fromJson(respStr, RespuestaWs.class);
					Log.e("Respuesta",respuesta.getCuerpo());
				} else {
					Log.d("ERROR", "Error seding data");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any path that left respuesta null (a non-200 status or an exception) is turned into
			// a NO_SATISFACTORIO response with a generic message. As a result, respuesta is never
			// null after this block.
			if (respuesta == null) {
				respuesta = new RespuestaWs();
				respuesta.setCodigo(CodigoEnums.NO_SATISFACTORIO.getCodigo());
				respuesta.setCuerpo("No se pudo validar el usuario.");
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (respuesta != null) {
				// Success opens PrincipalActivity and finishes this activity, so Back does not
				// return to the login screen. Any other code shows the service's message.
				if (respuesta.getCodigo().equals(CodigoEnums.SATISFACTORIO.getCodigo())) {
					Intent nxt = new Intent(getApplicationContext(), PrincipalActivity.class);
					startActivity(nxt);
					finish();
				} else {
					new AlertDialog.Builder(LoginActivity.this).setTitle("Error")
							.setMessage(respuesta.getCuerpo())
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}
			}
		}
	}

  /**
   * Confirming this dialog clears both input fields.
   */
  private void registrarceDialog(){
    new AlertDialog.Builder(LoginActivity.this).setTitle("Error")
        .setMessage("Debe registrarse.")
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            TextView txtLogin = (TextView) findViewById(R.id.txtLogin);
            TextView txtPassword = (TextView) findViewById(R.id.txtPassword);
            txtLogin.setText("");
            txtPassword.setText("");
          }
        })
        .setCancelable(false)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
  }

	/**
	 * Both fields must be non-empty according to Utilis.cadenaVacia, and only then are their texts
	 * stored in login and password for the task. Otherwise a single alert is shown and false is
	 * returned.
	 */
	private boolean validarLogin(){
		boolean ok=false;
		TextView txtLogin = (TextView) findViewById(R.id.txtLogin);
		TextView txtPassword = (TextView) findViewById(R.id.txtPassword);

		if(!Utilis.cadenaVacia(txtLogin.getText()) && !Utilis.cadenaVacia(txtPassword.getText())){
			login=txtLogin.getText().toString();
			password=txtPassword.getText().toString();
			ok=true;
		}else{
			new AlertDialog.Builder(LoginActivity.this).setTitle("Error")
					.setMessage("Debe ingresar su Usuario y Contraseña")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
		return ok;
	}

	/**
	 * A null result from getActiveNetworkInfo means there is no active network. The non-cancelable
	 * dialog then finishes the activity when its button is pressed. A network that exists but is
	 * not connected passes this check.
	 */
	private void comprobarAccsesoInternet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni==null){
			new AlertDialog.Builder(LoginActivity.this)
					.setTitle("Error").setMessage("No tiene acceso a internet")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}
}
