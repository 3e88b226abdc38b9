/*
 * Supplies the rows of an institution list from a list of CatalogoInstituciones, showing name,
 * address and phone in each row. A null list shows as zero rows, and item ids are the positions.
 */
package com.weldavel.saludintegral.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldavel.contrato.respuesta.CatalogoInstituciones;
import com.weldavel.saludintegral.R;

import java.util.List;

public class AdaptadorInstitucion extends BaseAdapter {

    private final List<CatalogoInstituciones> lista;
    private final Activity actividad;

    public AdaptadorInstitucion(Activity actividad, List<CatalogoInstituciones> lista) {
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
        // The position is the id, so it follows the row, not the institution, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Infla la vista de cada institucion
        if (convertView == null) {
            // A view is inflated only when none is recycled. All three text fields are rewritten
            // on every call, so reused rows show current data.
            LayoutInflater inflater = actividad.getLayoutInflater();
            convertView = inflater.inflate(R.layout.elemento_institucion,
                    null, true);
        }

        TextView nombre = (TextView) convertView.findViewById(R.id.nombreInstitucion);
        nombre.setText(lista.get(position).getNombreInstitucion());

        TextView direccion = (TextView) convertView.findViewById(R.id.direccion);
        direccion.setText("Direccion: " + lista.get(position).getDireccion());

        TextView telefono = (TextView) convertView.findViewById(R.id.telefono);
        telefono.setText("Telf. " + lista.get(position).getTelefono());


        return convertView;
    }
}
