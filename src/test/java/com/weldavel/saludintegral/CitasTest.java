/*
 * Robolectric tests that drive the app's screens through clicks and dialogs, against a
 * SaludIntegralWs started once per JVM by servicio and never reset. Each test seeds its own
 * patient, with a distinct document number and login, through pacienteConCredenciales, and books
 * on its own day offsets, so that users and bookings left by earlier tests do not collide with its
 * own. Every action goes through Pruebas helpers that wait until the request's progress dialog has
 * closed, so assertions can read the resulting dialog, toast or started activity at once.
 */
package com.weldavel.saludintegral;

import static com.weldavel.saludintegral.Pruebas.aceptar;
import static com.weldavel.saludintegral.Pruebas.clic;
import static com.weldavel.saludintegral.Pruebas.elegirFecha;
import static com.weldavel.saludintegral.Pruebas.escribir;
import static com.weldavel.saludintegral.Pruebas.esperar;
import static com.weldavel.saludintegral.Pruebas.mensaje;
import static com.weldavel.saludintegral.Pruebas.pacienteConCredenciales;
import static com.weldavel.saludintegral.Pruebas.seleccionar;
import static com.weldavel.saludintegral.Pruebas.siguiente;
import static com.weldavel.saludintegral.Pruebas.sinServicio;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldavel.contrato.respuesta.CatalogoInstituciones;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login, password change, the main menu, booking and the appointment list, against the service. */
@RunWith(RobolectricTestRunner.class)
public class CitasTest {

	@BeforeClass
	public static void servicio() throws Exception {
		Pruebas.iniciarServicio();
	}

	/**
	 * This test stores no patient, and the expected text is the register prompt, not the
	 * wrong-credentials message that other tests assert for a bad password.
	 */
	@Test
	public void ingresoPideCamposYRegistro() throws Exception {
		LoginActivity inicio = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clic(inicio, R.id.btnIngreso);
		assertEquals("Debe ingresar su Usuario y Contraseña", mensaje());
		ingresar(inicio, "nadie", "clave");
		assertEquals("Debe registrarse.", mensaje());
	}

	/**
	 * Checks three outcomes in order: a wrong password keeps the login screen, a service that is
	 * down gives the validation-failure message and also keeps it, and the right password starts
	 * the menu.
	 */
	@Test
	public void ingresaConSuClaveYRechazaOtra() throws Exception {
		pacienteConCredenciales("1711111111", "jorge", "secreta");
		LoginActivity inicio = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ingresar(inicio, "jorge", "otra");
		assertEquals("Usuario o contraseña incorrectos.", mensaje());
		assertFalse(inicio.isFinishing());
		// sinServicio restarts the server on the same port afterwards, so the next ingresar
		// reaches it again.
		sinServicio(() -> ingresar(inicio, "jorge", "secreta"));
		assertEquals("No se pudo validar el usuario.", mensaje());
		assertFalse(inicio.isFinishing());
		ingresar(inicio, "jorge", "secreta");
		siguiente(inicio, PrincipalActivity.class);
		// isFinishing is true because the login screen finishes itself after starting the menu, so
		// back from the menu does not lead to it.
		assertTrue(inicio.isFinishing());
	}

	@Test
	public void cambiaLaClave() throws Exception {
		pacienteConCredenciales("1722222222", "elena", "vieja");
		LoginActivity inicio = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The recover-password button opens the credentials screen with the stored login already
		// filled in.
		clic(inicio, R.id.btnRecuperarClave);
		CrearCredencialesActivity credenciales = siguiente(inicio, CrearCredencialesActivity.class);
		TextView login = (TextView) credenciales.findViewById(R.id.txtLoginRegistro);
		assertEquals("elena", login.getText().toString());
		// Not focusable: on this path only the password can change, not the login.
		assertFalse(login.isFocusable());
		Pruebas.credenciales(credenciales, "elena", "nueva", "nueva");
		assertEquals("Usuario Actualizado", ShadowToast.getTextOfLatestToast());

		// The same login activity is reused: the old password must now be rejected and the new one
		// accepted, which shows the service stored the update.
		ingresar(inicio, "elena", "vieja");
		assertEquals("Usuario o contraseña incorrectos.", mensaje());
		ingresar(inicio, "elena", "nueva");
		siguiente(inicio, PrincipalActivity.class);
	}

	@Test
	public void menuAbreCitaListaYAcercaDe() throws Exception {
		PrincipalActivity menu = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		menu.findViewById(R.id.btnCrearCita).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked before
		// the next one is made.
		assertEquals(CrearCitaActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btnListaCita).performClick();
		assertEquals(ListaCitaActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btnAcercaDe).performClick();
		AcercaDeActivity acercaDe = siguiente(menu, AcercaDeActivity.class);
		View contenido = acercaDe.findViewById(android.R.id.content);
		assertTrue(contenido.isShown());
		assertTrue(((TextView) ((ViewGroup) contenido).getChildAt(0)).getText().toString().startsWith("Salud Integral"));
	}

	@Test
	public void reservaUnHorarioYAbreLaLista() throws Exception {
		pacienteConCredenciales("1733333333", "pablo", "clave");
		CrearCitaActivity cita = abrirCita();
		// desdeMenu has waited for the catalog request, so both spinners are filled before these
		// counts are read.
		assertEquals(3, ((Spinner) cita.findViewById(R.id.spinnerZona)).getCount());
		assertEquals(3, ((Spinner) cita.findViewById(R.id.spinnerEspecialidad)).getCount());
		// A day seven days ahead is in the future, so the lookup runs with the default zone and
		// specialty and the first doctor it returns is preselected.
		elegirFecha(cita, R.id.txtFechaCita, 7);
		Spinner medico = (Spinner) cita.findViewById(R.id.spinnerMedico);
		assertEquals("Dr. Juan Pérez", ((CatalogoInstituciones) medico.getSelectedItem()).getNombreInstitucion());
		// Position 1 is the second free slot; with this doctor on this day the test expects it to
		// end in 10:00.
		String horario = reservar(cita, 1);
		assertTrue(horario.endsWith(" 10:00"));
		assertEquals("Cita Creada.", ShadowToast.getTextOfLatestToast());
		// Confirming a booking finishes this screen and starts the appointment list.
		assertTrue(cita.isFinishing());
		siguiente(cita, ListaCitaActivity.class);
	}

	@Test
	public void citaSinFechaFechaNoFuturaYSinResultados() throws Exception {
		pacienteConCredenciales("1744444444", "sofia", "clave");
		CrearCitaActivity cita = abrirCita();
		// With no date chosen, the booking is refused before any request is made.
		clic(cita, R.id.btnCrearCita);
		assertEquals("Debe ingresar la fecha de su cita.", mensaje());
		// An offset of 0 is today, which the screen rejects as not later than now.
		elegirFecha(cita, R.id.txtFechaCita, 0);
		assertEquals("Debe ingresar una fecha mayor a la actual.", mensaje());
		// A valid date is chosen first; day 6 is then picked while the server is down, and the
		// failed lookup yields the no-results message and an empty doctor spinner.
		elegirFecha(cita, R.id.txtFechaCita, 5);
		sinServicio(() -> elegirFecha(cita, R.id.txtFechaCita, 6));
		assertEquals("No existen resultados para los criterios ingresados.", mensaje());
		aceptar();
		assertEquals(0, ((Spinner) cita.findViewById(R.id.spinnerMedico)).getCount());
		// Position 2 is the third specialty; the test expects no doctor for it in the default
		// zone, so the lookup again has no results.
		seleccionar(cita, R.id.spinnerEspecialidad, 2);
		elegirFecha(cita, R.id.txtFechaCita, 5);
		assertEquals("No existen resultados para los criterios ingresados.", mensaje());
		aceptar();
		// After this no-results dialog is accepted, the test expects the date field to be cleared.
		assertEquals("", ((TextView) cita.findViewById(R.id.txtFechaCita)).getText().toString());
	}

	@Test
	public void horarioYaTomadoOAgotadoNoSeReserva() throws Exception {
		pacienteConCredenciales("1755555555", "tomas", "clave");
		// Both screens load the free slots for day 9 before either one books, so the second still
		// offers the slot the first then takes.
		CrearCitaActivity primera = pediatria(9);
		CrearCitaActivity segunda = pediatria(9);
		reservar(primera, 0);
		// Booking a slot that is already taken fails with the general creation message, and the
		// screen stays open for another choice.
		reservar(segunda, 0);
		assertEquals("No se pudo crear la cita", mensaje());
		assertFalse(segunda.isFinishing());

		// Position 1 is a slot still free, so this booking succeeds and the screen finishes.
		reservar(segunda, 1);
		assertTrue(segunda.isFinishing());
		// The third screen opens at day 10 and then picks day 9 again; with both bookings made,
		// the test expects no slot left on that day.
		CrearCitaActivity tercera = pediatria(10);
		elegirFecha(tercera, R.id.txtFechaCita, 9);
		assertEquals(0, ((Spinner) tercera.findViewById(R.id.spinnerHorario)).getCount());
		// With an empty slot spinner the button asks for a slot instead of asking for
		// confirmation.
		clic(tercera, R.id.btnCrearCita);
		assertEquals("Debe seleccionar un horario.", mensaje());
	}

	@Test
	public void listaLasCitasDelPaciente() throws Exception {
		pacienteConCredenciales("1766666666", "irene", "clave");
		// CitasTest::abrirLista fits Paso because a method whose result is discarded can implement
		// a void method; the activity opened while the server is down is dropped.
		sinServicio(CitasTest::abrirLista);
		assertEquals("No se pudieron cargar las citas.", mensaje());
		ListaCitaActivity lista = abrirLista();
		// A patient with no bookings gets an empty adapter, not an error dialog.
		assertEquals(0, lista.getListAdapter().getCount());

		CrearCitaActivity cita = abrirCita();
		elegirFecha(cita, R.id.txtFechaCita, 8);
		// Position 2 is the third slot of the default doctor on day 8; its label is kept to
		// compare with the list row.
		String horario = reservar(cita, 2);
		lista = abrirLista();
		assertEquals(1, lista.getListAdapter().getCount());
		// getView with a null convertView builds a fresh row, so the test reads the row's fields
		// without laying out the list.
		View fila = lista.getListAdapter().getView(0, null, lista.getListView());
		assertEquals("Dr. Juan Pérez", texto(fila, R.id.nombreMedico));
		assertEquals("Medicina General", texto(fila, R.id.especialidad));
		// The expected texts carry a label in front of each value, and the date row must equal the
		// slot label returned by reservar.
		assertEquals("Direccion: Av. Amazonas N34-12", texto(fila, R.id.datos));
		assertEquals("Telf. 022345678", texto(fila, R.id.telefonoCita));
		assertEquals("Fecha: " + horario, texto(fila, R.id.fechaCita));
	}

	/**
	 * clic waits for the validation request, so the result dialog or the started menu is ready
	 * when this returns.
	 */
	private static void ingresar(LoginActivity inicio, String login, String clave) throws Exception {
		escribir(inicio, R.id.txtLogin, login);
		escribir(inicio, R.id.txtPassword, clave);
		clic(inicio, R.id.btnIngreso);
	}

	private static CrearCitaActivity abrirCita() throws Exception {
		return desdeMenu(R.id.btnCrearCita, CrearCitaActivity.class);
	}

	/** The booking form with the pediatrician, the only doctor of that specialty, on the given day. */
	private static CrearCitaActivity pediatria(int dias) throws Exception {
		CrearCitaActivity cita = abrirCita();
		seleccionar(cita, R.id.spinnerEspecialidad, 1);
		elegirFecha(cita, R.id.txtFechaCita, dias);
		return cita;
	}

	private static ListaCitaActivity abrirLista() throws Exception {
		return desdeMenu(R.id.btnListaCita, ListaCitaActivity.class);
	}

	/** Opens a screen from the main menu and waits for its first request. */
	private static <T extends Activity> T desdeMenu(int boton, Class<T> clase) throws Exception {
		// A new main menu is built on each call, so screens opened this way do not depend on each
		// other or on earlier tests.
		PrincipalActivity menu = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		menu.findViewById(boton).performClick();
		T actividad = siguiente(menu, clase);
		esperar();
		return actividad;
	}

	/** Chooses the slot at the given position, confirms, and returns the slot's date and hour. */
	private static String reservar(CrearCitaActivity cita, int posicion) throws Exception {
		// seleccionar idles the looper so that the spinner's selection callback has run before the
		// button is clicked.
		seleccionar(cita, R.id.spinnerHorario, posicion);
		clic(cita, R.id.btnCrearCita);
		// Every valid booking first asks for confirmation; aceptar then sends the request and
		// waits for it to finish.
		assertEquals("Esta seguro de crear la cita?", mensaje());
		aceptar();
		// The slot label is read from the spinner after confirming; the spinner still holds the
		// selected item while the activity is finishing.
		return ((Spinner) cita.findViewById(R.id.spinnerHorario)).getSelectedItem().toString();
	}

	private static String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}
}
