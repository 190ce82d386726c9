/*
 * A thread whose run calls Kernel.shutdown with MESSAGE, a string built once when the class is
 * initialised. The no-argument constructor is private, so code elsewhere in the package creates
 * instances through the constructor that takes a Marker.
 */
package com.soldanor.jmx;

import com.soldanor.core.Kernel;

class WorkerThread extends Thread
{
    private static final String MESSAGE;
    /**
     * Runs once at class load; the transformed chars are interned and stored as MESSAGE.
     */
    static 
    {
        char chars[] = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // every char is XOR-ed with 29 and with a key repeating every 7 positions
        while(index < chars.length)
        {
            int key;
            switch(index % 7)
            {
            case 0:
                key = 99;
                break;

            case 1:
                key = 108;
                break;

            case 2:
                key = 41;
                break;

            case 3:
                key = 41;
                break;

            case 4:
                key = 34;
                break;

            case 5:
                key = 92;
                break;

            default:
                key = 36;
                break;
            }
            // XOR-ing the position key with 29 first gives one combined mask per position, and
            // applying the same masks a second time would restore the input.
            chars[index] = (char)(chars[index] ^ (29 ^ key));
            index++;
        }
        MESSAGE = (new String(chars)).intern();
    }

    private WorkerThread()
    {
    }

    public void run()
    {
        // The body is only this call, so the thread ends as soon as Kernel.shutdown returns.
        Kernel.shutdown(MESSAGE);
    }

    WorkerThread(Marker marker)
    {
        // The Marker argument is not read; it only gives package code a non-private way to reach
        // the private constructor.
        this();
    }
}
