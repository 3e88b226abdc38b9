/*
 * Collects a new user's personal data in a registration form and stores it as one row of the
 * "usuario" table through DataSource. onCreate finds the views and fills the document-type, gender
 * and province spinners from catalog cursors that obtenerPorNemonico returns for DataBaseScript
 * constants. Choosing a province rebuilds the city spinner from obtenerPorPadre. The activity is
 * the single selection listener for all four spinners, and it keeps the chosen row ids in fields
 * that guardarSiguiente later writes. onStart blocks the form when a registered user already
 * exists, and siguiente validates, saves and moves on to CrearCredencialesActivity.
 */
package com.weldavel.saludintegral;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldavel.saludintegral.database.DataBaseScript;
import com.weldavel.saludintegral.database.DataSource;
import com.weldavel.saludintegral.util.Utilis;

import java.util.Calendar;

public class NuevoUsuarioActivity extends ActionBarActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Today's date parts, refreshed each time the date picker opens and used as its starting date;
     * the month is zero-based as Calendar returns it.
     */
    private int mDay, mMonth, mYear;

    /**
     * Created in onCreate and used by every query here and by the final insert.
     */
    DataSource dataSource;

    /**
     * Ids of the selected catalog rows, read from the "_id" column in onItemSelected; each stays
     * null until its spinner reports a selection, and idUbicacionGeografica holds the city id, not
     * the province id.
     */
    String idTipoDocumento;
    String idUbicacionGeografica;
    String idGenero;


    //Spinner list
    Spinner tipoDocumentoSpinner;
    Spinner generoSpinner;
    Spinner provinciaSpinner;
    Spinner ciudadSpinner;


    /**
     * Form fields read by validarRegistro and guardarSiguiente; fechaNacimiento is set by the
     * picker in popUpFechaNacimiento.
     */
    TextView numDocumento;
    TextView apellidos;
    TextView nombres;
    TextView fechaNacimiento;
    TextView eMail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_usuario);

        // Must exist before the cargar calls below, which query through it.
        dataSource = new DataSource(this);

        numDocumento = (TextView) findViewById(R.id.txtNumeroDocumento);
        apellidos = (TextView) findViewById(R.id.txtApellidosUsuario);
        nombres = (TextView) findViewById(R.id.txtNombresUsuario);
        fechaNacimiento = (TextView) findViewById(R.id.txtFechaNacimiento);
        eMail = (TextView) findViewById(R.id.txtEmail);


        provinciaSpinner = (Spinner) findViewById(R.id.spinnerProvincia);

        ciudadSpinner = (Spinner) findViewById(R.id.spinnerCiudad);

        tipoDocumentoSpinner = (Spinner) findViewById(R.id.spinnerTipoDocumento);

        generoSpinner = (Spinner) findViewById(R.id.spinnerGenero);

        cargarTipoDocumento();

        cargarGenero();

        // The city spinner gets no adapter here; it is filled only once a province selection
        // reaches onItemSelected.
        cargarProvincia();


    }



    @Override
    protected void onStart() {
        super.onStart();
        // Running this in onStart rather than onCreate repeats the check each time the activity
        // becomes visible again.
        Cursor usu = dataSource.obtenerUsuarioRegistrado();

        if(usu != null && usu.moveToFirst()){

            // The dialog is not cancelable and its one button finishes the activity, so the form
            // cannot be used while a user is registered.
            new AlertDialog.Builder(NuevoUsuarioActivity.this)
                    .setTitle("Error")
                    .setMessage("Usted ya tiene al usuario \"" + usu.getString(usu.getColumnIndex("login"))
                            + "\" registrado.")
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            })
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        }
        // The login was already copied into the dialog text, so the cursor can be closed right
        // away.
        usu.close();

    }

    /**
     * Binds the document-type catalog cursor to its spinner and shows the "nombre" column;
     * SimpleCursorAdapter needs an "_id" column, which onItemSelected also reads back as the
     * selected id.
     */
    private void cargarTipoDocumento(){

        Cursor tipoDocumentoCursor = dataSource.obtenerPorNemonico(DataBaseScript.TIPO_DOCUMENTO_NEMONICO);
        SimpleCursorAdapter tipoDocumentoSpinnerAdapter = new SimpleCursorAdapter(this,
                R.layout.simple_spinner_item, tipoDocumentoCursor,
                new String[] { "nombre" },
                new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        tipoDocumentoSpinnerAdapter.setDropDownViewResource(R.layout.simlple_spinner_dropdown_item);
        tipoDocumentoSpinner.setAdapter(tipoDocumentoSpinnerAdapter);
        tipoDocumentoSpinner.setPrompt("Seleccione el tipo de documento");
        // One listener serves all four spinners and tells them apart by view id.
        tipoDocumentoSpinner.setOnItemSelectedListener(this);

    }

    /**
     * Same binding as cargarTipoDocumento, using the gender catalog.
     */
    private void cargarGenero(){
        Cursor generoCursor = dataSource.obtenerPorNemonico(DataBaseScript.GENERO_NEMONICO);
        SimpleCursorAdapter generoSpinnerAdapter = new SimpleCursorAdapter(this,
                R.layout.simple_spinner_item, generoCursor,
                new String[] { "nombre" },
                new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        generoSpinnerAdapter.setDropDownViewResource(R.layout.simlple_spinner_dropdown_item);
        generoSpinner.setAdapter(generoSpinnerAdapter);
        generoSpinner.setPrompt("Seleccione su genero");
        generoSpinner.setOnItemSelectedListener(this);

    }

    /**
     * Same binding for provinces; its selections drive activeCiudadSpinner.
     */
    private void cargarProvincia(){
        Cursor gegraficaCursor = dataSource.obtenerPorNemonico(DataBaseScript.PROVINCIA_NEMONICO);
        SimpleCursorAdapter provinciaSpinnerAdapter = new SimpleCursorAdapter(this,
                R.layout.simple_spinner_item, gegraficaCursor,
                new String[] { "nombre" },
                new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        provinciaSpinnerAdapter.setDropDownViewResource(R.layout.simlple_spinner_dropdown_item);
        provinciaSpinner.setAdapter(provinciaSpinnerAdapter);
        provinciaSpinner.setPrompt("Seleccione su Provincia");
        provinciaSpinner.setOnItemSelectedListener(this);
    }

    /**
     * For a cursor adapter, getItemAtPosition returns the cursor moved to that row, so reading
     * "_id" yields the selected row's id. For example, choosing the third gender moves the cursor
     * to position 2 and stores that row's "_id" in idGenero.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        int idSpinner = parent.getId();

        String provinciaSelection;
        Cursor provinciaC;
        Cursor generoC;
        Cursor tipoDocumentoC;
        Cursor ciudadC;
        
        switch(idSpinner){

            case R.id.spinnerTipoDocumento:
                tipoDocumentoC = (Cursor) parent.getItemAtPosition(position);
                idTipoDocumento = tipoDocumentoC.getString(tipoDocumentoC.getColumnIndex("_id"));

                break;

            case R.id.spinnerGenero:
                generoC = (Cursor) parent.getItemAtPosition(position);
                idGenero = generoC.getString(generoC.getColumnIndex("_id"));
                break;

            case R.id.spinnerCiudad:
                ciudadC = (Cursor) parent.getItemAtPosition(position);
                idUbicacionGeografica = ciudadC.getString(ciudadC.getColumnIndex("_id"));
                break;

            // The province id is not stored; it only decides which cities load, and the saved
            // location comes from the city spinner.
            case R.id.spinnerProvincia:
                provinciaC = (Cursor) parent.getItemAtPosition(position);

                // Al cambiar la provincia se recargan sus ciudades
                provinciaSelection = provinciaC.getString(provinciaC.getColumnIndex("_id"));
                activeCiudadSpinner(provinciaSelection);
                break;
        }


    }

    /**
     * Each province choice puts a fresh adapter over obtenerPorPadre(provinciaSelection) on the
     * city spinner, so only that province's cities can be picked. idUbicacionGeografica changes
     * only when the city spinner then reports a selection.
     */
    private void activeCiudadSpinner(String provinciaSelection) {
        Cursor ciudadQuery = dataSource.obtenerPorPadre(provinciaSelection);
        SimpleCursorAdapter ciudadSpinnerAdapter = new SimpleCursorAdapter(this,
                R.layout.simple_spinner_item, ciudadQuery,
                new String[] { "nombre" },
                new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        ciudadSpinnerAdapter.setDropDownViewResource(R.layout.simlple_spinner_dropdown_item);
        ciudadSpinner.setPrompt("Seleccione su ciudad");
        ciudadSpinner.setAdapter(ciudadSpinnerAdapter);
        ciudadSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Takes a View so it matches the signature of a click handler. It opens a date picker set to
     * today.
     */
    public void popUpFechaNacimiento(View v){

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so March is passed as 2;
        // monthOfYear comes back zero-based too and goes to Utilis unchanged.
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        String fecha = Utilis.retornaFechaCadenaRegistro(dayOfMonth, monthOfYear, year);
                        // A null result leaves the field as it was and shows a dialog asking for a
                        // date before today.
                        if(fecha != null){
                            fechaNacimiento.setText(fecha);

                        }else{
                            new AlertDialog.Builder(NuevoUsuarioActivity.this)
                                    .setTitle("Error")
                                    .setMessage("Debe ingresar una fecha anterior a la actual.")
                                    .setPositiveButton(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                }
                                            })
                                    .setCancelable(false)
                                    .setIcon(android.R.drawable.ic_dialog_alert).show();

                        }
                    }

                }, mYear, mMonth, mDay);
        dpd.show();
    }

    /**
     * Saves only after validation passes, then opens the credentials screen with "editar" false
     * and finishes, which removes this form from the back stack.
     */
    public void siguiente(View v){
        if(validarRegistro()){
            guardarSiguiente();
            Intent next = new Intent(getApplicationContext(), CrearCredencialesActivity.class);
            next.putExtra("editar", false);
            startActivity(next);
            finish();
        }

    }

    /**
     * Checks every field rather than stopping at the first error, so all problems show at once.
     * Text fields get inline errors built from their hint, while the birth date, set only through
     * the picker, is reported in a dialog. The email is checked for emptiness first and for format
     * only when it has text. For example, an empty surname and a malformed email give a count of
     * 2, so it returns false.
     */
    private boolean validarRegistro() {
        int numErrores = 0;

        if(Utilis.cadenaVacia(numDocumento.getText())){
            numDocumento.setError(numDocumento.getHint() + Utilis.CAMPO_REQUERIDO);
            numErrores++;

        }
        if(Utilis.cadenaVacia(apellidos.getText())){
            apellidos.setError(apellidos.getHint() + Utilis.CAMPO_REQUERIDO);
            numErrores++;
        }

        if(Utilis.cadenaVacia(nombres.getText())){
            nombres.setError(nombres.getHint() + Utilis.CAMPO_REQUERIDO);
            numErrores++;
        }

        if(Utilis.cadenaVacia(fechaNacimiento.getText())){
            new AlertDialog.Builder(NuevoUsuarioActivity.this)
                    .setTitle("Error")
                    .setMessage(fechaNacimiento.getHint() + Utilis.CAMPO_REQUERIDO)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            numErrores++;
        }

        if(Utilis.cadenaVacia(eMail.getText())){
            eMail.setError(eMail.getHint() + Utilis.CAMPO_REQUERIDO);
            numErrores++;
        }else if(!Utilis.isValidEmail(eMail.getText())){
            eMail.setError(eMail.getHint() + " no valido!");
            numErrores++;
        }

        return numErrores==0;
    }


    /**
     * Keys must match the "usuario" table columns. The three spinner values are catalog ids rather
     * than displayed names, and the birth date is stored as the text shown in its field.
     */
    private void guardarSiguiente() {

        ContentValues usuario = new ContentValues();

        usuario.put("tipo_documento", idTipoDocumento);
        usuario.put("numero_documento", numDocumento.getText().toString());
        usuario.put("codigo_ubicacion", idUbicacionGeografica);
        usuario.put("apellidos", apellidos.getText().toString());
        usuario.put("nombres", nombres.getText().toString());
        usuario.put("fecha_nacimiento", fechaNacimiento.getText().toString());
        usuario.put("genero", idGenero);
        usuario.put("email", eMail.getText().toString());

        dataSource.insert("usuario", usuario);

        Toast.makeText(this, "Datos guardados", Toast.LENGTH_SHORT).show();

    }



}
