/*
 * Stand-in for the clinic's web service salud-integral-ws, which can't be had here: a small working
 * replacement that answers the seven POST endpoints the app calls, in JSON through the app's own
 * com.weldavel.contrato classes. Users and bookings live in memory; zones, specialties and
 * institutions (the doctors, each in one city of the catalog the app ships) are its own table.
 * Started alone by the README's command, or in-process by the tests.
 */
package com.weldavel.ws;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weldavel.contrato.codigo.enums.CodigoEnums;
import com.weldavel.contrato.entrada.LoginPassword;
import com.weldavel.contrato.entrada.RegistroCita;
import com.weldavel.contrato.entrada.RegistroUsuario;
import com.weldavel.contrato.entrada.UbicacionZonaEspecialidadFecha;
import com.weldavel.contrato.respuesta.CatalogoCitas;
import com.weldavel.contrato.respuesta.CatalogoCitasPaciente;
import com.weldavel.contrato.respuesta.CatalogoEspecialidades;
import com.weldavel.contrato.respuesta.CatalogoGeneral;
import com.weldavel.contrato.respuesta.CatalogoInstituciones;
import com.weldavel.contrato.respuesta.RespuestaWs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SaludIntegralWs {

	public static final String RAIZ = "/salud-integral-ws/webresources/";

	private static final String[][] ZONAS = { { "1", "Norte" }, { "2", "Centro" }, { "3", "Sur" } };
	private static final String[][] ESPECIALIDADES = { { "1", "Medicina General" }, { "2", "Pediatría" },
			{ "3", "Cardiología" } };
	/** id, nombre, _id de la ciudad, zona, especialidad, direccion, telefono, horas de atencion */
	private static final String[][] INSTITUCIONES = {
			{ "1", "Dr. Juan Pérez", "11", "1", "1", "Av. Amazonas N34-12", "022345678", "09:00 10:00 11:00" },
			{ "2", "Dra. María López", "11", "1", "2", "Av. 10 de Agosto N21-40", "022567890", "14:00 15:00" },
			{ "3", "Dr. Carlos Andrade", "21", "2", "3", "Av. 9 de Octubre 1204", "042345678", "08:00 09:00" },
			{ "4", "Dra. Ana Vega", "31", "3", "1", "Calle Larga 7-45", "072845678", "10:00 11:00" } };

	private final Gson gson = new Gson();
	/** Usuarios por numero de documento */
	private final Map<String, RegistroUsuario> usuarios = new HashMap<String, RegistroUsuario>();
	/** Numero de documento del paciente por idCita (institucion_fecha_hora) */
	private final Map<String, String> citas = new LinkedHashMap<String, String>();
	private HttpServer servidor;

	public SaludIntegralWs(int puerto) throws IOException {
		iniciar(puerto);
	}

	/** Listens on the port (0: a free one), keeping the users and bookings stored so far. */
	public void iniciar(int puerto) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext(RAIZ, this::atender);
		servidor.start();
	}

	/** Stops listening, as when the service is down. */
	public void detener() {
		servidor.stop(0);
	}

	public int getPuerto() {
		return servidor.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		SaludIntegralWs ws = new SaludIntegralWs(Integer.parseInt(args[0]));
		System.out.println("salud-integral-ws: http://127.0.0.1:" + ws.getPuerto() + RAIZ);
	}

	private void atender(HttpExchange intercambio) throws IOException {
		Object respuesta;
		try {
			String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String ruta = intercambio.getRequestURI().getPath().substring(RAIZ.length());
			synchronized (this) {
				respuesta = "POST".equals(intercambio.getRequestMethod()) ? responder(ruta, cuerpo)
						: HttpURLConnection.HTTP_BAD_METHOD;
			}
		} catch (RuntimeException e) {
			respuesta = HttpURLConnection.HTTP_BAD_REQUEST;
		}
		if (respuesta instanceof Integer) {
			intercambio.sendResponseHeaders((Integer) respuesta, -1);
		} else {
			byte[] json = gson.toJson(respuesta).getBytes(StandardCharsets.UTF_8);
			intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			intercambio.sendResponseHeaders(HttpURLConnection.HTTP_OK, json.length);
			try (OutputStream salida = intercambio.getResponseBody()) {
				salida.write(json);
			}
		}
		intercambio.close();
	}

	/** La respuesta a serializar, o un estado HTTP sin cuerpo. */
	private Object responder(String ruta, String cuerpo) {
		switch (ruta) {
		case "usuario/registro": {
			RegistroUsuario usuario = gson.fromJson(cuerpo, RegistroUsuario.class);
			if (usuarios.containsKey(usuario.getNumeroDocumento()) || buscarLogin(usuario.getLogin()) != null)
				return respuesta(CodigoEnums.NO_SATISFACTORIO, "Usuario ya existe.");
			usuarios.put(usuario.getNumeroDocumento(), usuario);
			return respuesta(CodigoEnums.SATISFACTORIO, "Usuario registrado.");
		}
		case "usuario/actualizar": {
			RegistroUsuario datos = gson.fromJson(cuerpo, RegistroUsuario.class);
			RegistroUsuario usuario = usuarios.get(datos.getNumeroDocumento());
			if (usuario == null)
				return respuesta(CodigoEnums.NO_SATISFACTORIO, "Usuario no registrado.");
			usuario.setLogin(datos.getLogin());
			usuario.setPassword(datos.getPassword());
			return respuesta(CodigoEnums.SATISFACTORIO, "Usuario actualizado.");
		}
		case "usuario/validarLoginPassword": {
			LoginPassword loginPassword = gson.fromJson(cuerpo, LoginPassword.class);
			RegistroUsuario usuario = buscarLogin(loginPassword.getLogin());
			if (usuario == null || !usuario.getPassword().equals(loginPassword.getPassword()))
				return respuesta(CodigoEnums.NO_SATISFACTORIO, "Usuario o contraseña incorrectos.");
			return respuesta(CodigoEnums.SATISFACTORIO, "Bienvenido.");
		}
		case "catalogo/zonasEspecialidades": {
			CatalogoGeneral catalogo = new CatalogoGeneral();
			catalogo.setListaZonas(catalogo(ZONAS));
			catalogo.setListaEspecialidades(catalogo(ESPECIALIDADES));
			return catalogo;
		}
		case "institucion/institucionesUbicacion": {
			UbicacionZonaEspecialidadFecha consulta = gson.fromJson(cuerpo, UbicacionZonaEspecialidadFecha.class);
			String fecha = LocalDate.parse(consulta.getFechaCita()).toString();
			List<CatalogoInstituciones> lista = new ArrayList<CatalogoInstituciones>();
			for (String[] fila : INSTITUCIONES) {
				if (!fila[2].equals(consulta.getIdUbicacion()) || !fila[3].equals(consulta.getIdZona())
						|| !fila[4].equals(consulta.getIdEspecialidad()))
					continue;
				List<CatalogoCitas> libres = new ArrayList<CatalogoCitas>();
				for (String hora : fila[7].split(" ")) {
					String idCita = fila[0] + "_" + fecha + "_" + hora;
					if (!citas.containsKey(idCita))
						libres.add(new CatalogoCitas(idCita, fecha + " " + hora, fila[0]));
				}
				CatalogoInstituciones institucion = new CatalogoInstituciones();
				institucion.setIdInstitucion(fila[0]);
				institucion.setNombreInstitucion(fila[1]);
				institucion.setDireccion(fila[5]);
				institucion.setTelefono(fila[6]);
				institucion.setListaCitas(libres);
				lista.add(institucion);
			}
			return lista;
		}
		case "citas/citaPaciente": {
			RegistroCita registro = gson.fromJson(cuerpo, RegistroCita.class);
			String[] partes = String.valueOf(registro.getIdCita()).split("_");
			String[] fila = partes.length == 3 ? buscarInstitucion(partes[0]) : null;
			if (fila == null || !Arrays.asList(fila[7].split(" ")).contains(partes[2]))
				return HttpURLConnection.HTTP_CONFLICT;
			LocalDate.parse(partes[1]);
			if (citas.containsKey(registro.getIdCita()))
				return respuesta(CodigoEnums.NO_SATISFACTORIO, "El horario ya está reservado.");
			citas.put(registro.getIdCita(), registro.getNumeroDocumento());
			return respuesta(CodigoEnums.SATISFACTORIO, "Cita creada.");
		}
		case "citas/citaPorPaciente": {
			RegistroCita registro = gson.fromJson(cuerpo, RegistroCita.class);
			List<CatalogoCitasPaciente> lista = new ArrayList<CatalogoCitasPaciente>();
			for (Map.Entry<String, String> cita : citas.entrySet()) {
				if (!registro.getNumeroDocumento().equals(cita.getValue()))
					continue;
				String[] partes = cita.getKey().split("_");
				String[] fila = buscarInstitucion(partes[0]);
				CatalogoCitasPaciente citaPaciente = new CatalogoCitasPaciente();
				citaPaciente.setNombreMedico(fila[1]);
				citaPaciente.setEspecialidad(ESPECIALIDADES[Integer.parseInt(fila[4]) - 1][1]);
				citaPaciente.setDireccion(fila[5]);
				citaPaciente.setTelefono(fila[6]);
				citaPaciente.setFechaCita(partes[1] + " " + partes[2]);
				lista.add(citaPaciente);
			}
			return lista;
		}
		default:
			return HttpURLConnection.HTTP_NOT_FOUND;
		}
	}

	private RegistroUsuario buscarLogin(String login) {
		for (RegistroUsuario usuario : usuarios.values()) {
			if (usuario.getLogin() != null && usuario.getLogin().equals(login))
				return usuario;
		}
		return null;
	}

	private static String[] buscarInstitucion(String id) {
		for (String[] fila : INSTITUCIONES) {
			if (fila[0].equals(id))
				return fila;
		}
		return null;
	}

	private static List<CatalogoEspecialidades> catalogo(String[][] filas) {
		List<CatalogoEspecialidades> lista = new ArrayList<CatalogoEspecialidades>();
		for (String[] fila : filas) {
			CatalogoEspecialidades elemento = new CatalogoEspecialidades();
			elemento.setIdEspecialidad(fila[0]);
			elemento.setNombreEspecialidad(fila[1]);
			lista.add(elemento);
		}
		return lista;
	}

	private static RespuestaWs respuesta(CodigoEnums codigo, String cuerpo) {
		RespuestaWs respuesta = new RespuestaWs();
		respuesta.setCodigo(codigo.getCodigo());
		respuesta.setCuerpo(cuerpo);
		return respuesta;
	}
}
