/*
 * Shows the appointments of the locally registered patient. onCreate reads the patient's document
 * number from the local database and starts CargaCitasCliente. That task posts the number as JSON
 * to the appointments endpoint off the UI thread and parses the reply into lista. When the task
 * ends, the layout and an AdaptadorCita over lista are installed, with an error dialog if nothing
 * could be loaded.
 */
package com.weldavel.saludintegral;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldavel.contrato.entrada.RegistroCita;
import com.weldavel.contrato.respuesta.CatalogoCitasPaciente;
import com.weldavel.saludintegral.adaptadores.AdaptadorCita;
import com.weldavel.saludintegral.database.DataSource;
import com.weldavel.saludintegral.util.Utilis;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Activity para mostrar las citas del paciente
 */
public class ListaCitaActivity extends ListActivity {

	private static final String URL_LISTA_CITA = Utilis.urlServicio("http://api.example/salud-integral-ws/webresources/citas/citaPorPaciente");
	/**
	 * Filled only by a successful HTTP 200 response; it stays null on any other status or on an
	 * exception.
	 */
	List<CatalogoCitasPaciente> lista;
	DataSource dataSource;
	String numDocumento;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent().getExtras();
		dataSource=new DataSource(this);
		Cursor usu = dataSource.obtenerUsuarioRegistrado();
		// The document number is copied out so the cursor can be closed right away, because the
		// task only needs this string.
		numDocumento = usu.getString(usu.getColumnIndex("numero_documento"));
		usu.close();
		// No content view is set here; onPostExecute installs it once the request has finished.
		new CargaCitasCliente().execute();
	}

	class CargaCitasCliente extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListaCitaActivity.this);
			pDialog.setMessage("Cargando Citas...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Loading the patient's appointments
		 * */
		protected String doInBackground(String... args) {
			try {
				Gson gson = new Gson();
				HttpClient cliente = new DefaultHttpClient();
				HttpPost post = new HttpPost(URL_LISTA_CITA);
				post.setHeader("content-type", "application/json");
				StringEntity entity = new StringEntity(gson.toJson(cargarDatosCita()));
				post.setEntity(entity);
				HttpResponse resp = cliente.execute(post);
				StatusLine statusLine = resp.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as UTF-8 and deserialized through a TypeToken, because
					// the generic ArrayList<CatalogoCitasPaciente> cannot be expressed as a plain
					// Class.
					String respStr = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
					Type listaTipo = new TypeToken<ArrayList<CatalogoCitasPaciente>>() {}.getType();
					lista = gson.fromJson(respStr, listaTipo);
				} else {
					Log.d("ERROR", "Error seding data");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * The request carries only the document number.
		 */
		private RegistroCita cargarDatosCita() {
			RegistroCita registroCita = new RegistroCita();
			registroCita.setNumeroDocumento(numDocumento);
			return registroCita;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			setContentView(R.layout.lista_cita);
			// The adapter receives lista as it is, null included, and the dialog below is then
			// shown over the list.
			setListAdapter(new AdaptadorCita(ListaCitaActivity.this, lista));
			if (lista == null) {
				new AlertDialog.Builder(ListaCitaActivity.this).setTitle("Error")
						.setMessage("No se pudieron cargar las citas.")
						.setPositiveButton(android.R.string.yes, null)
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			}

		}
	}
}
