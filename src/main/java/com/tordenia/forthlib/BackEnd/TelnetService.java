/*
 * Keeps one TCP connection to SERVER_IP on SERVER_PORT open as a line-based text channel. run()
 * blocks on the calling thread: it connects, creates the writer and reader, then passes each
 * received line to the listener. It stops when stopClient clears the run flag, the server closes
 * the stream or an error occurs. Sends depend on the writer that run() creates, so anything sent
 * before the connection is up is dropped, and isConnect reports whether the read loop is live.
 */
package com.tordenia.forthlib.BackEnd;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TelnetService {
    public static final String TAG = TelnetService.class.getSimpleName();
    // RemoteManagement sets it from the setting /cfg/telnet_server before it connects.
    public static String SERVER_IP = "203.0.113.5";
    public static final int SERVER_PORT = 11883;

    private OnMessageReceived mMessageListener = null;
    private String mServerMessage;

    private PrintWriter mBufferOut;
    private BufferedReader mBufferIn;
    private Socket socket;

    /**
     * Both flags are volatile because run() changes them on its own thread while stopClient and
     * isConnect are called from other threads.
     */
    private volatile boolean mRun = false;
    private volatile boolean connected = false;

    /**
     * One worker with an unbounded queue runs queued sends one at a time in submission order.
     * allowCoreThreadTimeOut in the constructor lets that worker end after 30 idle seconds, and a
     * new one starts on the next send.
     */
    private final ThreadPoolExecutor mSendExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public TelnetService(OnMessageReceived listener) {
        mMessageListener = listener;
        mSendExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Each call writes on a background thread, in call order, so the caller never blocks on the socket. println adds a
     * line separator. Nothing is sent before run() has created the writer.
     */
    public void sendMessage(final String message) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The field is read once into a local so that stopClient nulling it between the
                // check and the write cannot cause a NullPointerException.
                PrintWriter out = mBufferOut;
                if (out != null) {
                    Log.v("TCP", "Sending: " + message);
                    out.println(message);
                    out.flush();
                }
            }
        };
        mSendExecutor.execute(runnable);
    }

    /**
     * Writes on the caller's thread with no line separator, so the caller supplies any terminator.
     * It may block on the socket and is not ordered against writes still queued by sendMessage.
     */
    public void sendMessage2(String message) {
        Log.v("TCP", "Sending: " + message);
        if (mBufferOut != null) {
            mBufferOut.print(message);
            mBufferOut.flush();
        }
    }

    /**
     * Closing the writer closes the socket's output stream and with it the socket, so a readLine
     * blocked in run() throws. That exception is caught there, so the loop ends instead of waiting
     * for the next line.
     */
    public void stopClient() {
        mRun = false;
        connected = false;

        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }

        // With the listener nulled, a line already being read is not delivered, and this instance
        // cannot deliver messages again after a later run().
        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;
    }

    /**
     * Blocks for the life of the connection, so it must run on a background thread. An
     * unresolvable host throws into the outer catch, and the method returns without connecting.
     */
    public void run() {
        mRun = true;

        try {
            socket = null;
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);

            Log.v("TCP Client", "C: Connecting..." + SERVER_IP + " : " + SERVER_PORT);
            try {
                // A failed connect is only logged; socket stays null, so the method returns below
                // with connected still false.
                socket = new Socket(serverAddr, SERVER_PORT);
            } catch (Exception ex) {
                Log.v("TCP", "S: Error", ex);
            }
            if(socket != null)
            {
                // Set back to false when the read loop ends or stopClient is called.
                connected = true;
            }else{
                return;
            }
            try {
                // Autoflush is on, but both send methods still flush explicitly, which also covers
                // print, since autoflush does not apply to it.
                mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                mBufferIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                // read lines until stopped or the server closes the connection
                while (mRun && (mServerMessage = mBufferIn.readLine()) != null) {
                    Log.v("TCP", "RECV " + mServerMessage);

                    // The listener check guards against stopClient having nulled it on another
                    // thread while this loop was still reading.
                    if (mServerMessage != null && mMessageListener != null) {
                        mMessageListener.messageReceived(mServerMessage);
                    }
                }
                Log.v("RESPONSE FROM SERVER", "S: Received Message: '" + mServerMessage + "'");
            } catch (Exception e) {
                Log.v("TCP", "S: Error", e);
            } finally {
                // Runs on normal end and on errors, so connected is reset either way. An exception
                // from close goes to the outer catch.
                connected = false;
                socket.close();
            }
        } catch (Exception e) {
            Log.e("TCP", "C: Error", e);
        }
    }

    /**
     * True from a successful connect until the read loop ends or stopClient runs, including the
     * short time before the streams exist.
     */
    public boolean isConnect() {
        return connected;
    }


    public interface OnMessageReceived {
        public void messageReceived(String message);
    }
}
