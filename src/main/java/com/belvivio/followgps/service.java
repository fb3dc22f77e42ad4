/*
 * Drives the camera flash from a background loop that polls two private files written by the lamp
 * screen. On each pass estado reads servi.txt: "silamp" enables the cycle and opens the camera,
 * while "nolamp" turns the flash off, releases the camera, sets termino and stops the service.
 * While the cycle is enabled, leerdat reads the level from vel.txt. Level 0 keeps the torch on
 * steadily, and levels 1 to 5 toggle it through lampara after a pass count that shrinks as the
 * level rises. Counters such as cont, ciclo and termino are shared between the loop thread and the
 * service callbacks.
 */
package com.belvivio.followgps;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class service extends Service{
	
	/**
	 * cont counts passes since the last toggle and velocidad is the count that fires one. ciclo is
	 * 1 while the lamp is on, and termino ends the loop when it is 1.
	 */
	int limit=1000, i,envio=6, seg, conta;
	int nada,seguro, camest, termino, velocidad, cont,ciclo;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean conectado = false;
	private Camera camera;
	Camera.Parameters params;
	String text;
	String segp,fecha,IP = "tracker.example";
	int PORT = 90, unav, nomas;
	LocationManager mlocManager;
	LocationListener mlocListener;
    String s;
    String time,imei;
	char t4;    
	String min, hora, gfech, latlon, imei1,imei2,coordenadas,esta,velo,minuto,segundo,nombre;
	String t1, t2, t3; 
	int parocam ;
   
	

      public static final String ACTION_PROGRESO = "";
    
     
     public void onCreate() {
         super.onCreate();
         
         
           
         conta = 0;
         segp = "00";
         
         seg=0;
         camest=0;
         cont =0;
         seguro=0;
         unav=0;
        termino=0;
        velo = "0";
        Log.v("SERVICE", "Service CREATE");
       // The thread-pool executor keeps this long-running loop off the serial AsyncTask queue, so
       // other tasks can still run.
       new MiTareaAsincrona().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
      
     }
     
     
     
	
      /**
       * Runs the polling loop on a worker thread; its other callbacks are empty, so nothing runs
       * on the UI thread afterwards.
       */
      private class MiTareaAsincrona extends AsyncTask<Void, Void, Void> {
		
          @Override
          protected void onPreExecute() {

          }
          
          @Override
          protected Void doInBackground(Void... params) {
        	  
        	  cont=0;
        // termino is read here and on every pass; the loop ends once it is 1.
        if(termino == 0){
        	
        	          
        	
		// i is set back to 0 at the end of every pass, so limit never ends the loop; only termino
		// does.
		for (i=1; i<=limit && termino == 0; i++) {	
			
			estado();
			
			
			
			// cont rises by one per pass only while the lamp is on. vel.txt is reread here each
			// pass, so slider changes apply at once.
			if(ciclo == 1)
			{
			
				cont++;
				i = 0;
				
				leerdat();
				termino =0;
				
			}
				
			
			// Level 0 means steady light. cont stays 0 so no toggle fires, and turnOnFlash does
			// nothing once isFlashOn is true, so the torch is set once.
			if(velo.equals("0")){
				
				cont =0;
				i=1;
				if(ciclo == 1){
				if(unav == 0){
					
					unav=1;
					getCamera();
					turnOnFlash();
				}
				
				}
								
			}
			
			
			// Higher levels need fewer passes per toggle. Each pass sleeps 5 ms on top of two file
			// reads, so level 5 toggles when cont reaches 7, after at least 35 ms of sleep, and
			// level 1 toggles after 28 passes, at least 140 ms.
			if (velo.equals("1")){
				velocidad =27; 				
			}
			
			if (velo.equals("2")){
				velocidad =20; 				
			}
			
			if (velo.equals("3")){
				velocidad =15; 				
			}
			
			if (velo.equals("4")){
				velocidad =11; 				
			}
			
			if (velo.equals("5")){
				velocidad =6; 				
			}
				
			
			
			// getCamera returns at once when the camera is already open; lampara then flips the
			// torch.
			if(cont > velocidad){
				
				i=1;
				cont=0;
				getCamera();
				lampara();					
			}
			
			
			
			
			tareaLarga();
			i=0;
			
			
			}
		
		
        }
			return null;
			
    }

          @Override
          protected void onProgressUpdate(Void... values) {
             
           }

          @Override
          protected void onPostExecute(Void result) {
            
        	  
          }
          
       }
      
   
      
      
      
      
     
      
      protected LocationManager locationManager;

      
      
      Location location;
      
      
      private boolean isFlashOn = false;
      
      

    /**
     * Toggles the torch according to isFlashOn, fetching fresh parameters before each change. With
     * camera or params null it does nothing, so the flag changes only when the mode was set.
     */
    private void lampara(){
    	
    	
      	if(isFlashOn == false){
		    
    	
		    	if (camera != null && params != null) {
		            
					params = camera.getParameters();
		            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		            camera.setParameters(params);
		            camera.startPreview();
		            
		            isFlashOn = true;
		           
					}
		    	
					}
      	
      	else			
			{		
			 if (isFlashOn) {
		            // turn off flash
		            if (camera != null && params != null) {
		                params = camera.getParameters();
		                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		                camera.setParameters(params);
		                camera.stopPreview();
		                isFlashOn = false;

		            }
			    	
						}
			 
			}
      
    
    }
	
      @SuppressWarnings("deprecation")
	private void lamparaon(){
    	
    
    	if(camest == 0){
    		camest = 1;
           	 camera = Camera.open();	 
        }
        
    	Camera.Parameters p = camera.getParameters();
    	if(!isFlashOn){
    	
           p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
           camera.setParameters(p);
           
           isFlashOn = true;
        }
        	
    	
    	}
      
@SuppressWarnings("deprecation")
	private void getCamera() {
		        if (camera == null) {
		            try {
		                camera = Camera.open();
		                params = camera.getParameters();
		            } catch (RuntimeException e) {
		                Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
		            }
		        }
		    

    
      }
      
@SuppressWarnings("deprecation")
private void turnOnFlash() {
	        
	    	   if (!isFlashOn) {
	            if (camera == null || params == null) {
	                return;
	            }
	          
	            params = camera.getParameters();
	            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	            camera.setParameters(params);
	            camera.startPreview();
	            
	            isFlashOn = true;
	        	
	    }
	}
	

@SuppressWarnings("deprecation")
	private void turnOffFlash() {
		        if (isFlashOn) {
		            if (camera == null || params == null) {
		                return;
		            }
		            
		            params = camera.getParameters();
		            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		            camera.setParameters(params);
		            camera.stopPreview();
		            isFlashOn = false;

		        }
	    }
      
     
      
    
  	  
  	  
  	  
  	  		 /**
  	  		  * The 5 ms pause sets the loop's base tick; the blink thresholds in doInBackground
  	  		  * are counted in these passes.
  	  		  */
  	  		 private void tareaLarga() {
  	           

    	        try {
  	          Thread.sleep(5);
  	          
  	          
  	          
  	        } catch (InterruptedException e) {}
  	        
  	        
  	    }
  	 
  	 
  	
  
  	 
  	 
  	 /**
  	  * Keeps the last line of vel.txt in velo. An empty file leaves velo unchanged, and a missing
  	  * file sets "0", the steady light.
  	  */
  	 private void leerdat(){
  	  	
  	    
  	    try
  	    {
  	        BufferedReader fin =
  	            new BufferedReader(new InputStreamReader(openFileInput("vel.txt")));
  	        String temp;
  	        //'null' significa que hemos acabado de leer cada uno de los strings en bruto
  	        while ((temp=fin.readLine())!=null)     
  	        {
  	          
  	    	  velo = temp;
  	            
  	        }
  	        fin.close();
  	       
  	    }
  	    catch (FileNotFoundException e)
  	    {
  	    	
  	    	velo = "0";
  	    }
  	    catch (IOException e)
  	    {
  	        e.printStackTrace();
  	    }
  	    
  		
  		
  	 }
  	 
  	 
  
  	 /**
  	  * Puts the first six characters of the last line of servi.txt into esta; a missing file
  	  * counts as "nolamp".
  	  */
  	 private void estado(){
  	 	     
  	    
  	    try
  	    {
  	        BufferedReader fin =
  	            new BufferedReader(new InputStreamReader(openFileInput("servi.txt")));
  	        String temp;
  	        //'null' significa que hemos acabado de leer cada uno de los strings en bruto
  	        while ((temp=fin.readLine())!=null)     
  	        {
  	          
  	    	  esta = temp.substring(0, 6);
  	            
  	        }
  	        fin.close();
  	       
  	    }
  	    catch (FileNotFoundException e)
  	    {
  	    	esta = "nolamp";
  	    }
  	    catch (IOException e)
  	    {
  	        e.printStackTrace();
  	    }
  	    
  	    
  	 	// Shutting down resets the counters so a later start begins afresh, and it sets termino so
  	 	// the loop exits after this pass. The camera is released so other apps can open it.
  	 	if(esta.equals("nolamp") && seguro == 0){
  	 		
  	 		ciclo=0;
  	 		camest=0;
  	 		conta = 0;
  	         
  	         segp = "00";
  	         
  	         seg=0;
  	         camest=0;
  	         cont =0;
  	         seguro=0;
  	         unav=0;
  	        termino=1;
  	 		
	 		 turnOffFlash();
			 
			 
			 
			 if (camera != null) {
		            camera.release();
		            camera = null;
		            params = null;
		          
		        }
			 
			 
			 
			 
  	 		this.stopSelf();
  	 	}
  	 	
  	 	// Reopens the camera if it was released; unav is cleared on every pass that reads
  	 	// "silamp".
  	 	if(esta.equals("silamp")){
  	 		ciclo=1;
  	 		unav=0;
  	 		seguro=0;
  	 		getCamera();
  	 	}
  	
  	 	
  	 }
  	   
          
           @Override
          public IBinder onBind(Intent arg0) {
           
             return null;
        }

          
          
          
          
          
          @Override
   		 public void onStart(Intent intent, int startId) {
        	  
       	
  	 	      
  	 	     Log.v("SERVICE", "Service start");
                                                                                        
             // Each start request clears termino, but the loop itself is started only once, in
             // onCreate.
             termino = 0;
         	
         	
            	
              
           }
          
          

           @Override
           public void onDestroy() {
              Log.v("SERVICE", "Service killed");
        	   
        	   // The loop reads it on every pass, but a pass that reads "silamp" sets it back to 0.
        	   termino = 1;
                
         	
                             super.onDestroy();
              
                 }
              
}
