/*
 * Lets the registered user book an appointment by narrowing the choices through cascading spinners
 * and then posting the chosen slot. onCreate reads the document number from the local database,
 * fills provinces from local data and starts CargarCatalogoCliente for zones and specialties. Any
 * change of province, city, zone or specialty calls limpiarResultados, which blanks the date,
 * doctors and slots. Picking a date runs CargarMedicoCliente with the current filters, choosing a
 * doctor fills its slots, and crearCita validates and starts CrearCitaCliente. The three
 * AsyncTasks share pDialog and write the activity's fields from their background threads.
 */
package com.weldavel.saludintegral;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldavel.contrato.codigo.enums.CodigoEnums;
import com.weldavel.contrato.entrada.RegistroCita;
import com.weldavel.contrato.entrada.UbicacionZonaEspecialidadFecha;
import com.weldavel.contrato.respuesta.CatalogoCitas;
import com.weldavel.contrato.respuesta.CatalogoEspecialidades;
import com.weldavel.contrato.respuesta.CatalogoGeneral;
import com.weldavel.contrato.respuesta.CatalogoInstituciones;
import com.weldavel.contrato.respuesta.RespuestaWs;
import com.weldavel.saludintegral.adaptadores.AdaptadorInstitucion;
import com.weldavel.saludintegral.database.DataBaseScript;
import com.weldavel.saludintegral.database.DataSource;
import com.weldavel.saludintegral.util.Utilis;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CrearCitaActivity extends ActionBarActivity implements AdapterView.OnItemSelectedListener{

	/**
	 * Each address goes through Utilis.urlServicio once, when the class is initialized, because
	 * the fields are static final.
	 */
	private static final String URL_CATALOGO_GENERAL = Utilis.urlServicio("https://ws.host.example/salud-integral-ws/webresources/catalogo/zonasEspecialidades");
	private static final String URL_DATOS_MEDICO = Utilis.urlServicio("https://ws.host.example/salud-integral-ws/webresources/institucion/institucionesUbicacion");
	private static final String URL_CREAR_CITA = Utilis.urlServicio("https://ws.host.example/salud-integral-ws/webresources/citas/citaPaciente");
	
    /**
     * Each task's onPreExecute creates a new dialog here, and its onPostExecute dismisses
     * whichever dialog this field holds at that moment.
     */
    private ProgressDialog pDialog;
    
    TextView fechaCita;
	Spinner provinciaSpinner, ciudadSpinner, zonaSpinner, especialidadSpinner, medicoSpinner, horarioSpinner;
	/**
	 * These fields hold the last selections as strings and are read when requests are built.
	 * idUbicacionGeografica is the _id of the chosen city row. idCita stays null until a slot is
	 * selected.
	 */
	String idUbicacionGeografica, idZona, idEspecialidad, idMedico, idCita;
	String numDocumento;
	
	/**
	 * Stays null until CargarCatalogoCliente reads a 200 response. The background thread writes
	 * it, and onPostExecute reads it on the UI thread.
	 */
	CatalogoGeneral catalogoGeneral;
	DataSource dataSource;
	/**
	 * Null means the doctors request has not succeeded since it last started. An empty list means
	 * the results were cleared on purpose.
	 */
	List<CatalogoInstituciones> listaMedicos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crear_cita);
		
		dataSource = new DataSource(this);
		// The column is read from the row where the returned cursor already stands. The cursor is
		// closed right away, since only the document number is kept.
		Cursor usu = dataSource.obtenerUsuarioRegistrado();
		numDocumento = usu.getString(usu.getColumnIndex("numero_documento"));
		usu.close();
		
		fechaCita = (TextView) findViewById(R.id.txtFechaCita);
		provinciaSpinner = (Spinner) findViewById(R.id.spinnerProvinciaCita);
		ciudadSpinner = (Spinner) findViewById(R.id.spinnerCiudadCita);
		zonaSpinner = (Spinner) findViewById(R.id.spinnerZona);
		especialidadSpinner = (Spinner) findViewById(R.id.spinnerEspecialidad);
		medicoSpinner = (Spinner) findViewById(R.id.spinnerMedico);
		horarioSpinner = (Spinner) findViewById(R.id.spinnerHorario);
		
		// Provinces come from the local database at once. Zones and specialties arrive
		// asynchronously, and their spinners stay empty until the catalog task finishes.
		cargarProvincia();
		new CargarCatalogoCliente().execute();
				
	}
	
	
	private void cargarProvincia(){
		// SimpleCursorAdapter needs an _id column in the cursor, and onItemSelected reads that
		// same column to get the province id. The nombre column fills the visible text.
		SimpleCursorAdapter provinciaSpinnerAdapter = new SimpleCursorAdapter(this, R.layout.simple_spinner_item,
				dataSource.obtenerPorNemonico(DataBaseScript.PROVINCIA_NEMONICO), new String[] { "nombre" }, new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		provinciaSpinnerAdapter.setDropDownViewResource(R.layout.simlple_spinner_dropdown_item);
		provinciaSpinner.setAdapter(provinciaSpinnerAdapter);
		provinciaSpinner.setPrompt("Seleccione su Provincia");
		// A spinner with items reports its first position once it is laid out, so the first
		// province is selected and its cities load without any user action.
		provinciaSpinner.setOnItemSelectedListener(this);
	}
	
	private void cargarZonas(){	
		// The list is passed as it is, so later changes to the catalog list show up here. Each row
		// is labelled by the item's toString.
		ArrayAdapter<CatalogoEspecialidades> adapter = new ArrayAdapter(this, R.layout.simple_spinner_item, 
				catalogoGeneral.getListaZonas());
		adapter.setDropDownViewResource(R.layout.simlple_spinner_dropdown_item);
		zonaSpinner.setAdapter(adapter);
		zonaSpinner.setPrompt("Seleccione una Especialidad");
		zonaSpinner.setOnItemSelectedListener(this);
	}
	
	private void cargarEspecialidad(){
		ArrayAdapter<CatalogoEspecialidades> adapter = new ArrayAdapter(this, R.layout.simple_spinner_item, 
				catalogoGeneral.getListaEspecialidades());
		adapter.setDropDownViewResource(R.layout.simlple_spinner_dropdown_item);
		especialidadSpinner.setAdapter(adapter);
		especialidadSpinner.setPrompt("Seleccione una Especialidad");
		especialidadSpinner.setOnItemSelectedListener(this);
	}
	
	private void cargarMedicos(){
		// A null list leaves the spinner and its old adapter untouched. An empty list, as
		// limpiarResultados passes, replaces the adapter and empties the spinner.
		if(listaMedicos != null){
			AdaptadorInstitucion adapter = new AdaptadorInstitucion(this, listaMedicos);
			medicoSpinner.setAdapter(adapter);
			medicoSpinner.setPrompt("Seleccionar Medico");
			medicoSpinner.setOnItemSelectedListener(this);
		}
	}
	
	private void cargarHorarios(List<CatalogoCitas> citasExistentes){	
		// The slot chosen before is gone with its list. A new list reports its first slot again.
		idCita = null;
		// Called with a doctor's slots or with an empty list. With a non-empty list, the spinner
		// reports position 0, and onItemSelected sets idCita to the first slot.
		ArrayAdapter<CatalogoCitas> adapter = new ArrayAdapter(this, R.layout.simple_spinner_item, 
				citasExistentes);
		adapter.setDropDownViewResource(R.layout.simlple_spinner_dropdown_item);
		horarioSpinner.setAdapter(adapter);
		horarioSpinner.setPrompt("Horarios disponibles");
		horarioSpinner.setOnItemSelectedListener(this);
	}
	
	//launch date picker
	public void popUpFechaCita(View v){
		// The picker opens on today's date.
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// A null result from Utilis.retornaFechaCadena takes the alert branch. The date
				// field keeps its previous text, and no doctor search starts.
				String fecha = Utilis.retornaFechaCadena(dayOfMonth, monthOfYear, year);
				if(fecha != null){
					fechaCita.setText(fecha);
					// The search uses the filters selected right now. Changing a filter afterwards
					// clears the date, so the date must be picked last.
					new CargarMedicoCliente().execute();
				}
				else{
					new AlertDialog.Builder(CrearCitaActivity.this)
					.setTitle("Error")
					.setMessage("Debe ingresar una fecha mayor a la actual.")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
				}
			}
		}, mYear, mMonth, mDay);
		dpd.show();
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String provinciaSelection = null;
		// The spinners share this listener, so the view id picks the branch. The item type differs
		// per spinner: a Cursor for province and city, CatalogoEspecialidades for zone and
		// specialty, CatalogoInstituciones for the doctor, and CatalogoCitas for the slot.
		int idSpinner = parent.getId();
		Cursor provinciaC;
		switch (idSpinner) {
		case R.id.spinnerProvinciaCita:
			provinciaC = (Cursor) parent.getItemAtPosition(position);
			provinciaSelection = provinciaC.getString(provinciaC.getColumnIndex("_id"));
			// Setting the new city adapter makes the city spinner report its first row, and that
			// sets idUbicacionGeografica for the new province.
			activeCiudadSpinner(provinciaSelection);
			// A changed filter makes the shown doctors and slots stale, so they are dropped along
			// with the date.
			limpiarResultados();
			break;
		case R.id.spinnerCiudadCita:
			Cursor ciudadC = (Cursor) parent.getItemAtPosition(position);
			idUbicacionGeografica = ciudadC.getString(ciudadC.getColumnIndex("_id"));
			limpiarResultados();
			break;
		case R.id.spinnerZona:
			CatalogoEspecialidades zonaC = (CatalogoEspecialidades) parent.getItemAtPosition(position);
			// Zones share the specialty type, so their id comes from getIdEspecialidad.
			idZona = String.valueOf(zonaC.getIdEspecialidad());
			Log.e("Id seleccionado ", idZona);
			limpiarResultados();
			break;
		case R.id.spinnerEspecialidad:
			CatalogoEspecialidades especialidadC = (CatalogoEspecialidades) parent.getItemAtPosition(position);
			idEspecialidad = String.valueOf(especialidadC.getIdEspecialidad());
			Log.e("Id seleccionado ", idEspecialidad);
			limpiarResultados();
			break;
		case R.id.spinnerMedico:
			CatalogoInstituciones medicoC = (CatalogoInstituciones) parent.getItemAtPosition(position);
			idMedico = String.valueOf(medicoC.getIdInstitucion());
			// The slots come inside the doctor entry from the earlier response, so no further
			// request is made. Choosing a doctor does not clear the date.
			cargarHorarios(medicoC.getListaCitas());
			Log.e("Id medico ", idMedico);
			break;
		case R.id.spinnerHorario:
			CatalogoCitas citasC = (CatalogoCitas) parent.getItemAtPosition(position);
			// This is the only place idCita is set. cargarHorarios clears it, so crearCita sends
			// a slot of the doctor shown.
			idCita = String.valueOf(citasC.getIdCita());
			Log.e("Id cita ", idCita);
			break;

		default:
			break;
		}
		
	}
	
	private void activeCiudadSpinner(String provinciaSelection) {
		// obtenerPorPadre returns the rows whose parent is the chosen province's _id, which are
		// its cities.
		SimpleCursorAdapter ciudadSpinnerAdapter = new SimpleCursorAdapter(this,
				R.layout.simple_spinner_item, dataSource.obtenerPorPadre(provinciaSelection), new String[] { "nombre" }, new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		ciudadSpinnerAdapter.setDropDownViewResource(R.layout.simlple_spinner_dropdown_item);
		ciudadSpinner.setPrompt("Seleccione su ciudad");
		ciudadSpinner.setAdapter(ciudadSpinnerAdapter);
		ciudadSpinner.setOnItemSelectedListener(this);
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	public void crearCita(View v){
		// The booking request starts only after confirmation. The Cancelar button has no listener,
		// so it only closes the dialog.
		if(validarRegistro()){
			new AlertDialog.Builder(CrearCitaActivity.this)
			.setTitle("Confirmación")
			.setMessage("Esta seguro de crear la cita?")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new CrearCitaCliente().execute();
				}
			})
			.setNegativeButton("Cancelar",null)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		
		}
	}
	
	/**
	 * Checks that a date and a slot are chosen. It shows the alert and returns false when either
	 * is missing.
	 */
	private boolean validarRegistro(){
		boolean bandera = false;
		// The date is checked first, so when both are missing only the date message shows. For
		// example, with an empty date and a null idCita, error is the date message.
		String error = Utilis.cadenaVacia(fechaCita.getText()) ? "Debe ingresar la fecha de su cita."
				: idCita == null ? "Debe seleccionar un horario." : null;
		if(error != null){
			new AlertDialog.Builder(CrearCitaActivity.this)
			.setTitle("Error")
			.setMessage(error)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		}
		else{
			bandera = true;
		}
		return bandera;
	}
	
	private void limpiarResultados(){
		// Blanking the date makes the user pick it again, and picking it is what starts a doctor
		// search with the new filters.
		fechaCita.setText("");
		
		// An empty list, not null, so cargarMedicos replaces the adapter and the old doctors
		// disappear.
		listaMedicos = new ArrayList<CatalogoInstituciones>();
		cargarMedicos();
		// cargarHorarios also resets idCita, so validarRegistro rejects booking until a new slot
		// is chosen.
		cargarHorarios(new ArrayList<CatalogoCitas>());
	}
	
	
	class CargarCatalogoCliente extends AsyncTask<String, String, String> {
		  
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        pDialog = new ProgressDialog(CrearCitaActivity.this);
			pDialog.setMessage("Cargando Datos...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
	    }

	    /**
	     * Sends a POST with no body. A status other than 200, or any exception, leaves
	     * catalogoGeneral as it was, and that is null on the first load. The return value is
	     * unused.
	     */
	    protected String doInBackground(String... args) {
	    	try {
	    		Gson gson = new Gson();
	        	HttpClient cliente = new DefaultHttpClient(); 
	    		HttpPost post = new HttpPost(URL_CATALOGO_GENERAL);
	    		post.setHeader("content-type", "application/json");

	    		HttpResponse resp = cliente.execute(post);
	    		StatusLine statusLine = resp.getStatusLine();
	    		int statusCode = statusLine.getStatusCode();
	    		if (statusCode == HttpStatus.SC_OK) {
	    			// The body is decoded explicitly as UTF-8.
	    			String respStr = EntityUtils.toString(resp.getEntity(), "UTF-8");
	    			catalogoGeneral = gson.fromJson(respStr, CatalogoGeneral.class);
	    			
	    		} else {
	    			Log.d("ERROR", "Error seding data");
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return null;
	    }

	    /**
	     * Zone and specialty spinners are set only when the catalog exists. Otherwise an alert
	     * reports the failure, and those spinners stay empty.
	     */
	    protected void onPostExecute(String file_url) {
	    	pDialog.dismiss();
	    	// the catalog stays null when the request failed
	    	if(catalogoGeneral != null){
	    		cargarZonas();
	    		cargarEspecialidad();
	    	}
	    	else{
	    		new AlertDialog.Builder(CrearCitaActivity.this).setTitle("Error").setMessage("No se pudo cargar el catálogo.")
	    		.setPositiveButton(android.R.string.yes, null).setIcon(android.R.drawable.ic_dialog_alert).show();
	    	}
	    }
	}
	
	class CargarMedicoCliente extends AsyncTask<String, String, String> {
		  
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        pDialog = new ProgressDialog(CrearCitaActivity.this);
			pDialog.setMessage("Cargando médicos...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// A failed request must not leave the doctors of the previous date in place.
			listaMedicos = null;
	    }

	    protected String doInBackground(String... args) {
	    	try {
	    		Gson gson = new Gson();
	        	HttpClient cliente = new DefaultHttpClient(); 
	    		HttpPost post = new HttpPost(URL_DATOS_MEDICO);
	    		post.setHeader("content-type", "application/json");
	    		// The request body is built on the background thread from the fields as they are
	    		// at that moment.
	    		StringEntity entity = new StringEntity(gson.toJson(cargarDatosConsultaMedico()));
	    		post.setEntity(entity);

	    		HttpResponse resp = cliente.execute(post);
	    		StatusLine statusLine = resp.getStatusLine();
	    		int statusCode = statusLine.getStatusCode();
	    		if (statusCode == HttpStatus.SC_OK) {
	    			String respStr = EntityUtils.toString(resp.getEntity(), "UTF-8");
	    			// Gson needs a TypeToken here because generic types are erased at runtime.
	    			// Without it, the list elements would not be built as CatalogoInstituciones.
	    			Type listaTipo = new TypeToken<ArrayList<CatalogoInstituciones>>(){}.getType();
	    			listaMedicos = gson.fromJson(respStr, listaTipo);
	    			
	    		} else {
	    			Log.d("ERROR", "Error seding data");
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return null;
	    }
	    
	    private UbicacionZonaEspecialidadFecha cargarDatosConsultaMedico(){
	    	UbicacionZonaEspecialidadFecha uzef = new UbicacionZonaEspecialidadFecha();
	    	uzef.setIdUbicacion(idUbicacionGeografica);
	    	uzef.setFechaCita(fechaCita.getText().toString());
	    	uzef.setIdEspecialidad(idEspecialidad);
	    	uzef.setIdZona(idZona);
	    	return uzef;
	    }

	    /**
	     * Any list, even an empty one, is loaded into the spinner first. A null or empty list then
	     * opens an alert whose button calls limpiarResultados, which also clears the date.
	     */
	    protected void onPostExecute(String file_url) {
	    	pDialog.dismiss();
	    	cargarMedicos();
	    	if(listaMedicos == null || listaMedicos.isEmpty()){
		    	new AlertDialog.Builder(CrearCitaActivity.this)
			      .setTitle("Advertencia!")
			      .setMessage("No existen resultados para los criterios ingresados.")
			      .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) {
			            limpiarResultados();
			          }
			      })
			      .setCancelable(false)
			      .setIcon(android.R.drawable.ic_dialog_alert)
			      .show();
	    	}
	    }
	}
	
	class CrearCitaCliente extends AsyncTask<String, String, String> {
		/**
		 * An empty string means success, and each failure path stores a message. Each booking runs
		 * a new task, so this always starts empty.
		 */
		String respuesta = "";
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        pDialog = new ProgressDialog(CrearCitaActivity.this);
			pDialog.setMessage("Creando Cita...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
	    }

	    protected String doInBackground(String... args) {
	    	try {
	    		Gson gson = new Gson();
	        	HttpClient cliente = new DefaultHttpClient(); 
	    		HttpPost post = new HttpPost(URL_CREAR_CITA);
	    		post.setHeader("content-type", "application/json");
	    		StringEntity entity = new StringEntity(gson.toJson(cargarDatosCita()));
	    		post.setEntity(entity);

	    		HttpResponse resp = cliente.execute(post);
	    		StatusLine statusLine = resp.getStatusLine();
	    		int statusCode = statusLine.getStatusCode();
	    		// A 200 status counts as success when the body's code is satisfactory too.
	    		if (statusCode == HttpStatus.SC_OK) {
	    			String respStr = EntityUtils.toString(resp.getEntity());
	    			RespuestaWs ws = gson.fromJson(respStr, RespuestaWs.class);
	    			// Putting the constant first makes a null codigo count as a failure instead of
	    			// throwing. An empty body makes ws null, and the resulting exception is caught
	    			// below and also reported as a failure.
	    			if (!CodigoEnums.SATISFACTORIO.getCodigo().equals(ws.getCodigo())) {
	    				respuesta = "No se pudo crear la cita";
	    			}
	    		} else {
	    			Log.d("ERROR", "Error seding data");
	    			respuesta = "No se pudo crear la cita";
	    		}
			} catch (Exception e) {
				e.printStackTrace();
				respuesta = "No se pudo crear la cita";
			}
	    	return null;
	    }
	    
	    private RegistroCita cargarDatosCita(){
	    	RegistroCita registroCita = new RegistroCita();
	    	// Only the document number and the chosen slot id are sent. The other selections are
	    	// not part of the booking request.
	    	registroCita.setNumeroDocumento(numDocumento);
	    	registroCita.setIdCita(idCita);
	    	return registroCita;
	    }

	    protected void onPostExecute(String file_url) {
	    	pDialog.dismiss();
	    	// On success, the app shows a toast, opens ListaCitaActivity and finishes this
	    	// activity, so Back does not return to the filled form.
	    	if(!respuesta.isEmpty()){
		    	new AlertDialog.Builder(CrearCitaActivity.this)
			      .setTitle("Error")
			      .setMessage(respuesta)
			      .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int which) {
			            
			          }
			      })
			      .setIcon(android.R.drawable.ic_dialog_alert)
			      .show();
	    	}
	    	else{
	    		Toast.makeText(CrearCitaActivity.this, "Cita Creada.", Toast.LENGTH_SHORT).show();
	    		Intent nxt =  new Intent(getApplicationContext(),ListaCitaActivity.class);
				startActivity(nxt);
				finish();
	    	}
	    }
	}

}
