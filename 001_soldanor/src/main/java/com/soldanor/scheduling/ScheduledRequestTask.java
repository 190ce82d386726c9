/*
 * Timer task that prepares one Request and hands it to the manager's dispatcher. Any failure is
 * logged at error level, together with the request's details, using a message built once in the
 * static initializer.
 */
package com.soldanor.scheduling;

import com.soldanor.init.Level;
import com.soldanor.util.Logger;

import java.util.TimerTask;

/**
 * Semplice task direttamente associato ad una {@link Request}.
 */
class ScheduledRequestTask extends TimerTask {

    final Request request;

    final RequestManager manager;


    ScheduledRequestTask(RequestManager m, Request request) {
        this.manager = m;
        this.request = request;
    }



    @Override
    public void run() {

        // Catching Throwable keeps failures from leaving run, because an exception thrown out of a
        // TimerTask stops the java.util.Timer thread that runs it.
        try {
            
            request.prepare();

            manager.dispatcher.dispatch(request);

        } catch(Throwable error) {
            Logger.log(Loggers.getLogger(), Level.ERROR, errorMessage, error, request.getDetails());
        }
    }
    
    
    private static final String errorMessage;

    // Decodifica del messaggio offuscato
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // Each character is XORed with 57 XOR a key chosen by its index modulo 7, so the seven
        // keys repeat in a cycle.
        while (i < chars.length) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 37;
                    break;
                case 4:
                    key = 110;
                    break;
                case 5:
                    key = 55;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (57 ^ key));
            i++;
        }
        // The interned result is shared by every instance as the fixed log message.
        errorMessage = new String(chars).intern();
    }
}
