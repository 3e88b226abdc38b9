/*
 * Collects a login and password for the user row stored in the local database, writes them into
 * that row, then posts the whole row as JSON to a registration or an update endpoint, depending on
 * the "editar" intent extra. onCreate opens the cursor through consultar and, in edit mode, fills
 * and locks the login field from it. enviar validates the three fields, updates the local row,
 * reopens the cursor so it reflects the new values, and starts CrearUsuarioCliente, whose
 * background thread reads that same cursor to build the request. The result comes back on the UI
 * thread as a toast followed by closing the screen, or as an error dialog that keeps the screen
 * open.
 */
package com.weldavel.saludintegral;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldavel.contrato.codigo.enums.CodigoEnums;
import com.weldavel.contrato.entrada.RegistroUsuario;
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
 * Activity para crear usuario y contraseña
 *
 */
public class CrearCredencialesActivity extends ActionBarActivity {

    /**
     * Both endpoints go through Utilis.urlServicio, and doInBackground picks one per request from
     * editar.
     */
    private static final String URL_ACTUALIZAR = Utilis.urlServicio("http://api.example/salud-integral-ws/webresources/usuario/actualizar");
    private static final String URL_REGISTRO = Utilis.urlServicio("http://api.example/salud-integral-ws/webresources/usuario/registro");
    TextView login, password, passwordConfirm;
    private ProgressDialog pDialog;
    /**
     * True when the screen was opened to change the credentials of an existing user. It selects
     * the update endpoint, locks the login field, picks the success message, and decides whether
     * leaving deletes the local row.
     */
    boolean editar;
    DataSource dataSource;
    /**
     * Cursor on the locally registered user. consultar replaces it after closing the previous one,
     * and both the UI thread and CrearUsuarioCliente's background thread read it.
     */
    Cursor usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_credenciales);
        // getExtras() must return a bundle, so the launching intent has to carry at least one
        // extra. A missing "editar" key defaults to false, which means registration mode.
        editar = getIntent().getExtras().getBoolean("editar",false);
        Log.d("Editar -----> ",String.valueOf(editar));
        dataSource = new DataSource(this);
        // The cursor is loaded before the views are looked up so the edit branch below can read
        // the login column.
        consultar();

        login = (TextView) findViewById(R.id.txtLoginRegistro);
        password = (TextView) findViewById(R.id.txtPassRegistro);
        passwordConfirm = (TextView) findViewById(R.id.txtPassConfRegistro);

        // In edit mode the login is taken from the stored row and made non-interactive, so only
        // the password can change.
        if (editar) {
            login.setText(usuario.getString(usuario.getColumnIndex("login")));
            login.setFocusable(false);
            login.setClickable(false);
        }

    }

    /**
     * Checks all three fields instead of stopping at the first failure, so each empty field gets
     * its own inline error (its hint plus Utilis.CAMPO_REQUERIDO). Returns true only when the
     * error count stays zero.
     */
    private boolean validarRegistro() {
        int numErrores=0;
        if (Utilis.cadenaVacia(login.getText())) {
            login.setError(login.getHint() + Utilis.CAMPO_REQUERIDO);
            numErrores++;
        }
        if (Utilis.cadenaVacia(password.getText())) {
            password.setError(password.getHint() + Utilis.CAMPO_REQUERIDO);
            numErrores++;
        }
        if (Utilis.cadenaVacia(passwordConfirm.getText())) {
            passwordConfirm.setError(passwordConfirm.getHint() + Utilis.CAMPO_REQUERIDO);
            numErrores++;
        }
        // The mismatch check runs only when both passwords are filled, so an empty field yields
        // just the inline error and no dialog. For example, "abc" against "abd" adds one error and
        // shows the alert.
        if(!Utilis.cadenaVacia(password.getText()) && !Utilis.cadenaVacia(passwordConfirm.getText())){
            String pass1=password.getText().toString();
            String pass2=passwordConfirm.getText().toString();
            if(!pass1.equals(pass2)){
                new AlertDialog.Builder(this).setTitle("Error")
                        .setMessage("La confirmación de la contraseña no es igual.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                numErrores++;
            }
        }
        return (numErrores == 0);
    }

    /**
     * Click handler. The order matters: actualizar writes the typed login and password into the
     * local row, consultar reopens the cursor so it holds those new values, and only then does the
     * task serialize the row. Swapping the last two steps would send the old credentials.
     */
    public void enviar(View v) {
        if (validarRegistro()) {
            actualizar();
            consultar();
            new CrearUsuarioCliente().execute();
        }
    }

    /**
     * Sends the local user row to the service and reports the outcome. The respuesta field carries
     * the result from the background thread to onPostExecute.
     */
    class CrearUsuarioCliente extends AsyncTask<String, String, String> {
        RespuestaWs respuesta = null;

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the activity field so onPostExecute can dismiss it. It is not
            // cancelable, so it blocks input until the request ends.
            pDialog = new ProgressDialog(CrearCredencialesActivity.this);
            pDialog.setMessage("Creando Credenciales...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Creating or updating user
         * */
        protected String doInBackground(String... args) {
            try {
                Gson gson = new Gson();
                HttpClient cliente = new DefaultHttpClient();

                HttpPost post;
                // Both modes send the same payload; only the endpoint differs.
                if(editar) {
                    post = new HttpPost(URL_ACTUALIZAR);
                }else {
                    post = new HttpPost(URL_REGISTRO);
                }

                post.setHeader("content-type", "application/json");
                StringEntity entity = new StringEntity(gson.toJson(cargarDatosUsuario()));

                post.setEntity(entity);
                HttpResponse resp = cliente.execute(post);
                StatusLine statusLine = resp.getStatusLine();
                // Only an HTTP 200 body is parsed as a RespuestaWs. Any other status becomes a
                // NO_SATISFACTORIO response with the message "Usuario ya existe.". Any exception
                // (network, encoding or cursor access) becomes one with a connection message, so
                // these failures still reach onPostExecute as an error dialog.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    String respStr = EntityUtils.toString(resp.getEntity());
                    respuesta = gson.fromJson(respStr, RespuestaWs.class);
                } else {
                    Log.d("ERROR", "Error seding data");
                    respuesta = new RespuestaWs();
                    respuesta.setCodigo(CodigoEnums.NO_SATISFACTORIO.getCodigo());
                    respuesta.setCuerpo("Usuario ya existe.");
                }

            } catch (Exception e) {
                e.printStackTrace();
                respuesta = new RespuestaWs();
                respuesta.setCodigo(CodigoEnums.NO_SATISFACTORIO.getCodigo());
                respuesta.setCuerpo("No se pudo conectar con el servicio.");
            }

            // The return value is unused; the outcome travels through respuesta.
            return null;
        }

        /**
         * Copies every column of the local row into the request contract, including the password
         * just written by actualizar. It runs on the background thread against the activity's
         * cursor.
         */
        private RegistroUsuario cargarDatosUsuario() {
            RegistroUsuario registroUsuario = new RegistroUsuario();
            registroUsuario.setApellidos(usuario.getString(usuario.getColumnIndex("apellidos")));
            registroUsuario.setEmail(usuario.getString(usuario.getColumnIndex("email")));
            registroUsuario.setFechaNacimiento(usuario.getString(usuario.getColumnIndex("fecha_nacimiento")));
            registroUsuario.setIdGenero(usuario.getString(usuario.getColumnIndex("genero")));
            registroUsuario.setIdTipoDocumento(usuario.getString(usuario.getColumnIndex("tipo_documento")));
            registroUsuario.setIdUbicacion(usuario.getString(usuario.getColumnIndex("codigo_ubicacion")));
            registroUsuario.setLogin(usuario.getString(usuario.getColumnIndex("login")));
            registroUsuario.setNombres(usuario.getString(usuario.getColumnIndex("nombres")));
            registroUsuario.setNumeroDocumento(usuario.getString(usuario.getColumnIndex("numero_documento")));
            registroUsuario.setPassword(usuario.getString(usuario.getColumnIndex("password")));

            return registroUsuario;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();
            // A SATISFACTORIO code shows the created or updated toast and closes the screen. Any
            // other code shows the response body in a non-cancelable dialog and keeps the screen
            // open for another attempt.
            if (respuesta != null) {
                if (respuesta.getCodigo().equals(CodigoEnums.SATISFACTORIO.getCodigo())) {
                    Toast.makeText(CrearCredencialesActivity.this, editar?Utilis.USUARIO_ACTUALIZADO:Utilis.USUARIO_CREADO, Toast.LENGTH_SHORT).show();
                    finish();

                } else {
                    new AlertDialog.Builder(
                            CrearCredencialesActivity.this)
                            .setTitle("Error")
                            .setMessage(respuesta.getCuerpo())
                            .setPositiveButton(
                                    android.R.string.yes,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        }
    }

    /**
     * Back is intercepted so that leaving always goes through the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        salir();
    }

    /**
     * On confirmation in registration mode, the activity asks dataSource to delete "usuario"
     * before finishing; in edit mode the row is kept. "Cancelar" only closes the dialog.
     */
    private void salir(){
        new AlertDialog.Builder(this).setTitle("Confirmación")
                .setMessage("Esta seguro de salir?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (!editar)
                            dataSource.delete("usuario");
                        finish();
                    }
                })
                .setNegativeButton("Cancelar", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Closes the previous cursor before replacing it, so repeated calls (once from onCreate, then
     * on each enviar) do not leave cursors open.
     */
    private void consultar(){
        if (usuario != null) usuario.close();
        usuario = dataSource.obtenerUsuarioRegistrado();
    }

    /**
     * Passes the typed password and login to dataSource.update, along with the numero_documento
     * read from the current cursor.
     */
    private void actualizar(){
        dataSource.update("usuario",
                password.getText().toString(),
                login.getText().toString(),
                usuario.getString(usuario.getColumnIndex("numero_documento")));
    }
}
