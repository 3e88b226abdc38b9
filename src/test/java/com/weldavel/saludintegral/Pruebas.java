/*
 * Static helpers shared by the Robolectric tests. They start a SaludIntegralWs in the test JVM
 * once and publish its address through a system property, act on screens, and then pump the main
 * looper in esperar until no progress dialog is showing, which is how a request's AsyncTask is
 * taken to be finished. The dialog helpers read the latest dialog Robolectric recorded, so each
 * one must be called right after the action that opens that dialog.
 */
package com.weldavel.saludintegral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldavel.saludintegral.database.DataSource;
import com.weldavel.saludintegral.util.Utilis;
import com.weldavel.ws.SaludIntegralWs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Shared steps of the tests: the web-service replacement, screens, dialogs and AsyncTasks. */
final class Pruebas {

	/**
	 * Shared by every test class in the JVM; it is set only when iniciarServicio creates the
	 * server, so sinServicio needs that call to have happened first.
	 */
	private static SaludIntegralWs servicio;

	/**
	 * Unlike Runnable, a Paso may throw checked exceptions; any lambda or method reference that
	 * takes no arguments fits it.
	 */
	interface Paso {
		void dar() throws Exception;
	}

	/** Starts the replacement once per JVM, before any activity reads its URLs. */
	static void iniciarServicio() throws Exception {
		if (System.getProperty(Utilis.PROPIEDAD_SERVICIO) == null) {
			servicio = new SaludIntegralWs(0);
			System.setProperty(Utilis.PROPIEDAD_SERVICIO, "http://127.0.0.1:" + servicio.getPuerto());
		}
	}

	/** Takes the step while the service is down, then has it listen on its port again. */
	static void sinServicio(Paso paso) throws Exception {
		// The port is saved before stopping because getPuerto reads it from the live server;
		// restarting on the same port keeps the URL in the system property valid.
		int puerto = servicio.getPuerto();
		servicio.detener();
		try {
			paso.dar();
		} finally {
			servicio.iniciar(puerto);
		}
	}

	/** Runs the main looper until no progress dialog shows, so a running AsyncTask has finished. */
	static void esperar() throws InterruptedException {
		// At most 1000 rounds with a 10 ms sleep each, about ten seconds plus idle time, before
		// the test fails.
		for (int i = 0; i < 1000; i++) {
			// idle runs the work queued on the main thread, such as results posted there by a
			// finished background task.
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialogo = ShadowDialog.getLatestDialog();
			// Returns as soon as the latest dialog is anything but a showing ProgressDialog, and
			// also when no dialog exists.
			if (!(dialogo instanceof ProgressDialog) || !dialogo.isShowing())
				return;
			Thread.sleep(10);
		}
		fail("sin respuesta del servicio");
	}

	static void clic(Activity actividad, int id) throws InterruptedException {
		actividad.findViewById(id).performClick();
		esperar();
	}

	static void escribir(Activity actividad, int id, String texto) {
		((TextView) actividad.findViewById(id)).setText(texto);
	}

	static void seleccionar(Activity actividad, int id, int posicion) {
		((Spinner) actividad.findViewById(id)).setSelection(posicion);
		// Idling runs the spinner's pending selection callback before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the activity that the given one started last, as the system would. */
	static <T extends Activity> T siguiente(Activity actividad, Class<T> clase) {
		// The intent is removed from the queue of started activities, so the next call sees the
		// activity started after this one; if nothing was started, intent is null and this throws.
		Intent intent = shadowOf(actividad).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		// The new activity is built with the intent itself, so any extras put on it reach the next
		// screen as they would on a device.
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	static String mensaje() {
		// Reads the most recent alert dialog that was created; the call fails if no alert dialog
		// exists.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void aceptar() throws InterruptedException {
		// Clicking the positive button can start another request, hence the wait.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar();
	}

	/** Picks the date that lies the given days from today in the date picker the click opens. */
	static void elegirFecha(Activity actividad, int id, int dias) throws InterruptedException {
		actividad.findViewById(id).performClick();
		Calendar c = Calendar.getInstance();
		// Calendar.add carries over into months and years, so a negative offset such as -12000
		// days gives a date about 33 years back.
		c.add(Calendar.DAY_OF_MONTH, dias);
		DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, the same as Calendar.MONTH, so the values pass
		// through unchanged.
		dialogo.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar();
	}

	/** A patient stored on the phone and given credentials on the service through the app. */
	static void pacienteConCredenciales(String documento, String login, String clave) throws InterruptedException {
		// The patient row is written straight into the app's local usuario table, and the
		// credentials are then created through the credentials screen, which sends them to the
		// service.
		ContentValues usuario = new ContentValues();
		usuario.put("tipo_documento", "1");
		usuario.put("numero_documento", documento);
		usuario.put("codigo_ubicacion", "11");
		usuario.put("apellidos", "Mora");
		usuario.put("nombres", "Lucía");
		usuario.put("fecha_nacimiento", "1990-05-17");
		usuario.put("genero", "4");
		usuario.put("email", "lucia@correo.ec");
		new DataSource(RuntimeEnvironment.getApplication()).insert("usuario", usuario);
		// editar is passed as false, the same mode the registration flow opens the credentials
		// screen in.
		credenciales(Robolectric.buildActivity(CrearCredencialesActivity.class,
				new Intent().putExtra("editar", false)).setup().get(), login, clave, clave);
	}

	static void credenciales(Activity actividad, String login, String clave, String confirmacion)
			throws InterruptedException {
		escribir(actividad, R.id.txtLoginRegistro, login);
		escribir(actividad, R.id.txtPassRegistro, clave);
		escribir(actividad, R.id.txtPassConfRegistro, confirmacion);
		// The confirmation is a separate argument so that tests can send a mismatch; clic waits
		// for the request the send button starts.
		clic(actividad, R.id.btnEnviar);
	}
}
