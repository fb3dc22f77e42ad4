/*
 * Drives a lamp control screen with a toggle button and a 0 to 5 level slider, whose choices are
 * saved to private files that the background service polls. Pressing the button flips paso and
 * calls seron or seroff. These write "silamp" or "nolamp" to servi.txt and start or stop
 * MiIntentService. Releasing the slider writes the level digit to vel.txt. On creation reinicio
 * reads both files back so the slider, label and button text match what the service is doing, and
 * a banner ad is added to the layout.
 */
package com.belvivio.followgps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvivio.lampled.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MainActivity extends Activity {
	
	/**
	 * Created in funad. onPause, onResume and onDestroy forward lifecycle calls to it, so funad
	 * must run in onCreate before any of them.
	 */
	AdView adView;
    private Button button;
	String guardar;
	/**
	 * paso tracks the lamp toggle: 1 after seron, 0 after seroff. reinicio sets it to 1 when
	 * servi.txt holds "silamp", so the first press after reopening turns the lamp off.
	 */
	int ini,paso;
    TextView velst;
    private SeekBar barra = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main2);
        
        velst = findViewById(R.id.textView2);
        
		// funad looks up mainLayout, so it must come after setContentView.
		funad();
        
        barra=findViewById(R.id.seekBar1);
        button = findViewById(R.id.buttonFlashlight);

        button.setOnClickListener(new View.OnClickListener() {
 
 
            public void onClick(View v) {
            	
            	
                

                // Any value other than 1, including the default 0 of a new activity, counts as
                // off, so the press turns the lamp on.
                if(paso != 1){
                	
                	paso=1;
                	
                	MainActivity.this.seron();

                }else{
                
                	paso=0;
                	
                	MainActivity.this.seroff();
                }
 
            }
        });
        
        
        
        


        barra.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
        	// Interfaz que define los metodos para eventos de seleccion. 
        int progressChanged = 0; 
        
        
        //El valor cambia de un punto a otro
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){ 
        // The level is only remembered here; the file is written once the finger lifts, not on
        // every step.
        progressChanged = progress; 
        } 
        
        
        public void onStartTrackingTouch(SeekBar seekBar) { 
        // Aqui puede implementar algo, cuando el usuario inicia el rastreo de Seekbar 
        } 
        
        // Llamado cuando el usuario suelta el control deslizante.    
        public void onStopTrackingTouch(SeekBar seekBar) { 
    	velst.setText("Level: "+progressChanged);
    	
    	// Only progress values 0 to 5 set guardar; any other value leaves the previous digit to be
    	// written again.
    	if(progressChanged == 0){
    		guardar ="0"; 		
    	}
    	
    	if(progressChanged == 1){
    		guardar ="1";
		}
    	
    	if(progressChanged == 2){
    		guardar ="2";
		}
    	
    	if(progressChanged == 3){
    		guardar ="3";
		}
    	
    	if(progressChanged == 4){
    		guardar ="4";
		}
    	
    	if(progressChanged == 5){
    		guardar ="5";
		}
        
        
        // MODE_PRIVATE replaces the file, so it holds only the latest digit, and write errors are
        // ignored. The service rereads vel.txt on every pass while the lamp is on, so a new level
        // changes the blink rate without a restart.
        String nomarchivo = "vel.txt";
        try{OutputStreamWriter osw =
        new OutputStreamWriter(openFileOutput(nomarchivo, MODE_PRIVATE));
        osw.write(guardar);
        osw.flush();
        osw.close();
        }catch (IOException ioe) {}
        
        } 
        
        });
        
        
        // Must run after barra and button are found, since it sets both from the saved files.
        reinicio();

	}
	
	
	/**
	 * Restores the screen from the two files. Each line of vel.txt that is a digit 0 to 5 moves
	 * the slider and label, so the last such line wins; for example "3" gives progress 3 and
	 * "Level: 3". A missing file sets progress 0 and leaves the label as the layout has it.
	 */
	public void reinicio(){
		
		
		
        
	    try
	    {
	        BufferedReader fin =
	            new BufferedReader(new InputStreamReader(openFileInput("vel.txt")));
	        String temp;
	        //'null' significa que hemos acabado de leer cada uno de los strings en bruto
	        while ((temp=fin.readLine())!=null)     
	        {
	        	if(temp.equals("0")){
	        		
	        		barra.setProgress(0);
	            	velst.setText("Level: "+0);
	        	}
	        	
	        	if(temp.equals("1")){
	            	barra.setProgress(1);
	                velst.setText("Level: "+1);

		    	}
	        		
	        	if(temp.equals("2")){
	    		
	        		barra.setProgress(2);
	                velst.setText("Level: "+2);
	    		}
	        		
	        	if(temp.equals("3")){
	    		
	        		barra.setProgress(3);
	                velst.setText("Level: "+3);
	    		}
	        		
	        	if(temp.equals("4")){
	    		
	        		barra.setProgress(4);
	                velst.setText("Level: "+4);
	    		}
	        		
	        	if(temp.equals("5")){
	    		
	        		barra.setProgress(5);
	                velst.setText("Level: "+5);
	    		}
	            
	        }
	        fin.close();
	       
	    }

	    catch (FileNotFoundException e)
	    {
	    	barra.setProgress(0);

	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
		
		
		
		
		try
	    {
	        BufferedReader fin =
	            new BufferedReader(new InputStreamReader(openFileInput("servi.txt")));
	        String temp;
	        //'null' significa que hemos acabado de leer cada uno de los strings en bruto
	        while ((temp=fin.readLine())!=null)     
	        {
	          
	            // The lamp is on, so paso=1 makes the next press call seroff.
	            if(temp.equals("silamp"))
	        	{
	            	paso = 1;
	            	
	            	button.setText("LAMP - OFF");    		
	        	}
	            
	            if(temp.equals("nolamp"))
	            {
	            	button.setText("LAMP - ON");
	            }

	            
	        }
	        fin.close();
	       
	    }

	    catch (FileNotFoundException e)
	    {
	    	// With no servi.txt the lamp has never been switched, so the button offers to turn it
	    	// on.
	    	button.setText("LAMP - ON");    		
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	
	
	}
	
	/**
	 * The flag is written before the service chain starts, so the service's first read of
	 * servi.txt finds "silamp".
	 */
	public void seron(){
		
		button.setText("LAMP - OFF");
    	
	    String nomarchivo3 = "servi.txt";
        try{OutputStreamWriter osw2 =
        new OutputStreamWriter(openFileOutput(nomarchivo3, MODE_PRIVATE));
        osw2.write("silamp");
        osw2.flush();
        osw2.close();
        }catch (IOException ioe2) {}
        
        startService (new Intent(this, MiIntentService.class));
	}
	
	/**
	 * Stopping MiIntentService does not touch the flash; the light goes out only when service
	 * reads "nolamp" from servi.txt and stops itself.
	 */
	public void seroff(){

        button.setText("LAMP - ON");
    	
	    String nomarchivo3 = "servi.txt";
        try{OutputStreamWriter osw2 =
        new OutputStreamWriter(openFileOutput(nomarchivo3, MODE_PRIVATE));
        osw2.write("nolamp");
        osw2.flush();
        osw2.close();
        }catch (IOException ioe2) {}
        
        
        stopService (new Intent(this, MiIntentService.class));
		
	}
	
	public void funad(){
		
		adView = new AdView(this);
		
	
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        adView.setAdSize(AdSize.BANNER);

        LinearLayout layout = findViewById(R.id.mainLayout);

        layout.addView(adView); 
        
       //  Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder()

        .build();

       adView.loadAd(adRequest);
		
	}
	
	 /**
	  * Because finish runs on every pause, each return to the app builds a fresh activity, and
	  * reinicio restores its state from the files.
	  */
	 @Override
 	public void onPause() {
	
		 adView.pause();
         super.onPause();
         finish(); // cierra la actividad cada vez que entra en modo inactivo.
         
     }
 	 @Override
     public void onResume() {
          super.onResume();
          adView.resume();
     }
 	@Override
     public void onDestroy() {
    
 		adView.destroy();
       super.onDestroy();
     
   }
	
}
