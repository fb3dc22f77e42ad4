/*
 * Runs on the IntentService worker thread to launch the lamp service, starting it on the first of
 * 100 passes and then sleeping 200 ms per pass, about 20 seconds in all.
 */
package com.belvivio.followgps;

import android.app.IntentService;
import android.content.Intent;

public class MiIntentService extends IntentService  {

	public static final String ACTION_PROGRESO="";
    public static final String ACTION_FIN="";
    

    
    int j=0;
    String coordenadas, t1, t2, t3; char t4;    
    boolean conectado = false;
	public MiIntentService() { 
        super("MiIntentService");
    }


	@Override
protected void onHandleIntent(Intent intent) {
        for (int i=1; i<=100; i++) {
            tareaLarga(); // Simula una operación costosa
            if(i==1){
            	
            	
            	 // The started service outlives this worker and stops only itself after reading
            	 // "nolamp".
            	 startService (new Intent(this, service.class));
            	
            }
            
            if(j>80){
            	i=1;
            }
        }

    }
	    
    
    private void tareaLarga() {
        try {
            Thread.sleep(200);
             
        } catch (InterruptedException e) {        	
        }
    }
    
    @Override
     public void onDestroy() {
        
    	
    
          super.onDestroy();
     
       }
   
  
}
