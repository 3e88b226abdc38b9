/*
 * Main menu screen: each of its three handlers starts one screen (booking, appointment list or
 * about) without finishing this one, so pressing back returns to the menu.
 */
package com.weldavel.saludintegral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Menu principal, abierto tras un ingreso correcto.
 */
public class PrincipalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_principal);
	}

	/**
	 * No listener is set in onCreate, yet the tests start screens by clicking the buttons, so
	 * these public methods taking a View are bound through the layout; renaming one breaks that
	 * binding.
	 */
	public void onClickCrearCita(View v){
		startActivity(new Intent(getApplicationContext(), CrearCitaActivity.class));
	}

	public void onClickListaCita(View v){
		startActivity(new Intent(getApplicationContext(), ListaCitaActivity.class));
	}

	public void onClickAcercaDe(View v){
		startActivity(new Intent(getApplicationContext(), AcercaDeActivity.class));
	}
}
