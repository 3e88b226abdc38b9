/*
 * Supplies the rows of a patient's appointment list from a list of CatalogoCitasPaciente. Each row
 * shows the doctor, specialty, address, phone and date, and a null list shows as zero rows.
 */
package com.weldavel.saludintegral.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldavel.contrato.respuesta.CatalogoCitasPaciente;
import com.weldavel.saludintegral.R;

import java.util.List;

public class AdaptadorCita extends BaseAdapter {

    private final List<CatalogoCitasPaciente> lista;
    private final Activity actividad;

    /**
     * The list is kept by reference, so the adapter shows whatever that list holds when the view
     * next asks.
     */
    public AdaptadorCita(Activity actividad, List<CatalogoCitasPaciente> lista) {
        this.actividad = actividad;
        this.lista = lista;
    }

    @Override
    public int getCount() {
        return lista == null ? 0 : lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not stay tied to one appointment if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Infla la vista de cada cita
        if (convertView == null) {
            // A new row is inflated only when no recycled view is given. Every text field is set
            // below, so a reused view keeps nothing from its earlier row.
            LayoutInflater inflater = actividad.getLayoutInflater();
            convertView = inflater.inflate(R.layout.elemento_cita,
                    null, true);
        }

        TextView nombre = (TextView) convertView.findViewById(R.id.nombreMedico);
        nombre.setText(lista.get(position).getNombreMedico());

        TextView especialidad = (TextView) convertView.findViewById(R.id.especialidad);
        especialidad.setText(lista.get(position).getEspecialidad());

        TextView datos = (TextView) convertView.findViewById(R.id.datos);
        datos.setText("Direccion: " + lista.get(position).getDireccion());

        TextView telefono = (TextView) convertView.findViewById(R.id.telefonoCita);
        telefono.setText("Telf. " + lista.get(position).getTelefono());

        TextView fechaCita = (TextView) convertView.findViewById(R.id.fechaCita);
        fechaCita.setText("Fecha: " + lista.get(position).getFechaCita());


        return convertView;
    }
}
