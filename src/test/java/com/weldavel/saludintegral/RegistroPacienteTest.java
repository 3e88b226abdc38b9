/*
 * Robolectric tests of the first-use path: the login screen's connectivity check, the patient
 * registration form with its validations and local storage, and the credentials screen that
 * creates the login on the service. Each test registers with its own document number, because the
 * service keeps its users for the whole JVM. Assertions read the local database through DataSource
 * to check what each screen stored.
 */
package com.weldavel.saludintegral;

import static com.weldavel.saludintegral.Pruebas.aceptar;
import static com.weldavel.saludintegral.Pruebas.clic;
import static com.weldavel.saludintegral.Pruebas.elegirFecha;
import static com.weldavel.saludintegral.Pruebas.escribir;
import static com.weldavel.saludintegral.Pruebas.mensaje;
import static com.weldavel.saludintegral.Pruebas.seleccionar;
import static com.weldavel.saludintegral.Pruebas.siguiente;
import static com.weldavel.saludintegral.Pruebas.sinServicio;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldavel.saludintegral.database.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start, patient registration and credential creation, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class RegistroPacienteTest {

	@BeforeClass
	public static void servicio() throws Exception {
		Pruebas.iniciarServicio();
	}

	@Test
	public void sinInternetAvisaYCierra() throws Exception {
		// The network info is cleared between create and start, so any check made in the later
		// lifecycle steps sees no active network.
		ActivityController<LoginActivity> inicio = Robolectric.buildActivity(LoginActivity.class).create();
		shadowOf((ConnectivityManager) inicio.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		inicio.start().resume().visible();
		assertEquals("No tiene acceso a internet", mensaje());
		aceptar();
		// Accepting the warning finishes the login screen.
		assertTrue(inicio.get().isFinishing());
	}

	@Test
	public void registraAlPacienteYPasaACredenciales() throws Exception {
		NuevoUsuarioActivity registro = abrirRegistro();
		assertEquals(2, ((Spinner) registro.findViewById(R.id.spinnerTipoDocumento)).getCount());
		assertEquals(2, ((Spinner) registro.findViewById(R.id.spinnerGenero)).getCount());
		assertEquals(3, ((Spinner) registro.findViewById(R.id.spinnerProvincia)).getCount());
		// The city spinner depends on the chosen province, so the province is selected and the
		// looper idled before the cities are counted.
		seleccionar(registro, R.id.spinnerProvincia, 1);
		assertEquals(2, ((Spinner) registro.findViewById(R.id.spinnerCiudad)).getCount());
		seleccionar(registro, R.id.spinnerCiudad, 1);

		CrearCredencialesActivity credenciales = registrar(registro, "0912345678");
		// Registration opens the credentials screen with editar false, the same mode
		// pacienteConCredenciales uses for a new user.
		assertFalse(credenciales.editar);
		Cursor usuario = new DataSource(registro).obtenerUsuarioRegistrado();
		assertEquals("0912345678", usuario.getString(usuario.getColumnIndex("numero_documento")));
		// Spinner choices are stored as codes, not as the text shown, and the birth date is stored
		// as digits in year-month-day order.
		assertEquals("1", usuario.getString(usuario.getColumnIndex("tipo_documento")));
		assertEquals("3", usuario.getString(usuario.getColumnIndex("genero")));
		assertEquals("22", usuario.getString(usuario.getColumnIndex("codigo_ubicacion")));
		assertTrue(usuario.getString(usuario.getColumnIndex("fecha_nacimiento")).matches("\\d{4}-\\d{2}-\\d{2}"));

		NuevoUsuarioActivity otroRegistro = abrirRegistro();
		// With a patient already stored, opening the form again shows a notice right away, and
		// accepting it closes the form.
		assertTrue(mensaje().startsWith("Usted ya tiene al usuario"));
		aceptar();
		assertTrue(otroRegistro.isFinishing());
	}

	@Test
	public void registroRechazaCamposVaciosEmailMaloYFechaNoPasada() throws Exception {
		NuevoUsuarioActivity registro = abrirRegistro();
		// An empty submit reports the missing birth date in a dialog and the other missing fields
		// as errors on the fields themselves.
		clic(registro, R.id.btnSiguiente);
		assertEquals("Fecha de nacimiento es requerido!", mensaje());
		assertEquals("Número de documento es requerido!", error(registro, R.id.txtNumeroDocumento));
		assertEquals("Email es requerido!", error(registro, R.id.txtEmail));

		// Tomorrow is rejected and the field is cleared, since a birth date must be in the past.
		elegirFecha(registro, R.id.txtFechaNacimiento, 1);
		assertEquals("Debe ingresar una fecha anterior a la actual.", mensaje());
		assertEquals("", ((TextView) registro.findViewById(R.id.txtFechaNacimiento)).getText().toString());
		// An address with no dot after the @ fails the format check; afterwards no screen has been
		// started and no patient stored.
		escribir(registro, R.id.txtEmail, "pedro@correo");
		clic(registro, R.id.btnSiguiente);
		assertEquals("Email no valido!", error(registro, R.id.txtEmail));
		assertNull(shadowOf(registro).getNextStartedActivity());
		assertFalse(new DataSource(registro).obtenerUsuarioRegistrado().moveToFirst());
	}

	@Test
	public void creaLasCredencialesEnElServicio() throws Exception {
		CrearCredencialesActivity credenciales = registrar(abrirRegistro(), "0923456789");
		Pruebas.credenciales(credenciales, "maria", "clave1", "clave1");
		assertEquals("Usuario creado", ShadowToast.getTextOfLatestToast());
		assertTrue(credenciales.isFinishing());
		// After the service accepts, the login and password are written into the same local
		// patient row.
		Cursor usuario = new DataSource(credenciales).obtenerUsuarioRegistrado();
		assertEquals("maria", usuario.getString(usuario.getColumnIndex("login")));
		assertEquals("clave1", usuario.getString(usuario.getColumnIndex("password")));
	}

	@Test
	public void credencialesRechazaCamposVaciosConfirmacionDistintaYLoginExistente() throws Exception {
		CrearCredencialesActivity credenciales = registrar(abrirRegistro(), "0934567890");
		// An empty login and an empty confirmation are each flagged on their own field.
		Pruebas.credenciales(credenciales, "", "", "");
		assertEquals("Usuario es requerido!", error(credenciales, R.id.txtLoginRegistro));
		assertEquals("Confirmar contraseña es requerido!", error(credenciales, R.id.txtPassConfRegistro));
		// A mismatch is reported in a dialog before any request is made.
		Pruebas.credenciales(credenciales, "rosa", "clave1", "clave2");
		assertEquals("La confirmación de la contraseña no es igual.", mensaje());
		assertFalse(credenciales.isFinishing());
		// With the server down, the screen stays open and shows the connection message.
		sinServicio(() -> Pruebas.credenciales(credenciales, "rosa", "clave1", "clave1"));
		assertEquals("No se pudo conectar con el servicio.", mensaje());
		assertFalse(credenciales.isFinishing());

		// The login now exists on the service; after the local row is deleted, a new patient with
		// another document but the same login is refused.
		Pruebas.credenciales(credenciales, "rosa", "clave1", "clave1");
		new DataSource(credenciales).delete("usuario");
		Pruebas.pacienteConCredenciales("0934567891", "rosa", "clave2");
		assertEquals("Usuario ya existe.", mensaje());
	}

	@Test
	public void volverPreguntaYBorraAlPacienteSinCredenciales() throws Exception {
		CrearCredencialesActivity credenciales = registrar(abrirRegistro(), "0945678901");
		// Backing out after registration asks for confirmation, then deletes the local patient, so
		// an abandoned registration leaves no stored patient.
		credenciales.onBackPressed();
		assertEquals("Esta seguro de salir?", mensaje());
		aceptar();
		assertTrue(credenciales.isFinishing());
		assertFalse(new DataSource(credenciales).obtenerUsuarioRegistrado().moveToFirst());
	}

	/**
	 * Each call builds a new login screen and opens the registration form from it.
	 */
	private static NuevoUsuarioActivity abrirRegistro() throws Exception {
		LoginActivity inicio = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clic(inicio, R.id.btnNuevoRegistro);
		return siguiente(inicio, NuevoUsuarioActivity.class);
	}

	/**
	 * Fills every required field with valid values and a birth date about 33 years back, then
	 * returns the credentials screen that a valid submit opens.
	 */
	private static CrearCredencialesActivity registrar(NuevoUsuarioActivity registro, String documento)
			throws Exception {
		escribir(registro, R.id.txtNumeroDocumento, documento);
		escribir(registro, R.id.txtApellidosUsuario, "Pérez");
		escribir(registro, R.id.txtNombresUsuario, "Pedro");
		escribir(registro, R.id.txtEmail, "pedro@correo.ec");
		elegirFecha(registro, R.id.txtFechaNacimiento, -12000);
		clic(registro, R.id.btnSiguiente);
		return siguiente(registro, CrearCredencialesActivity.class);
	}

	private static String error(Activity actividad, int id) {
		// getError is null when the field has no error, so this throws when validation did not
		// flag the field.
		return ((TextView) actividad.findViewById(id)).getError().toString();
	}
}
