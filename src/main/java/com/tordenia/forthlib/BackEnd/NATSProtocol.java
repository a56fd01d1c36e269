/*
 * Builds outgoing text frames and parses incoming ones whose body is JSON. To send, a caller sets
 * a header and one target (command, station, heartbeat or response) and fills the body, either
 * with SetBody or with bodyInit, jsonAdd and JSONToBody. Send or PACK then appends the frame to
 * the public data string. To receive, UnPack gathers lines until a "MSG" line and its body are
 * present and parses the body into jObj, which GetValueString and GetValueInt read. jObj is
 * shared, so a received body replaces any body being built.
 */
package com.tordenia.forthlib.BackEnd;

import android.util.Log;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class NATSProtocol {
    private String header = null;
    private String command = null;
    private String station = null;
    private String recv_station = null;
    private int sid = 0;
    private int recv_sid = 0;
    private String heartbeat = null;
    private String recv_heartbeat = null;
    private String Response = null;
    private String recv_response = null;
    private String bodyJson = null;
    private int bodyLen = 0;
    /**
     * Frames are appended here and never cleared, so each pack call adds another frame after the
     * earlier ones.
     */
    public String data = "";
    private boolean readyForSend = false;
    private String recv_data = "";
    private String recv_body = "";

    private JSONObject jObj = null;


    public NATSProtocol() {
    }

    public NATSProtocol(String hdr) {
        header = hdr;
    }

    public String getHeader() {
        return header == null ? "" : header;
    }

    public void SetCommand(String cmd) {
        command = "command." + cmd;
    }

    /**
     * A station target with a sid sends the sid in place of a length and no body; the one-argument
     * form sets sid to -1 so that a body is sent.
     */
    public void SetStation(String cmd, int v) {
        station = "station." + cmd;
        sid = v;
    }

    public void SetStation(String cmd) {
        station = "station." + cmd;
        sid = -1;
    }

    public void Setheartbeat(String sid) {
        heartbeat = "hb." + sid;
    }

    public void SetResponse(String sid) {
        Response = "res." + sid;
    }


    /**
     * bodyLen counts UTF-8 bytes, so "é" counts 2.
     */
    public void SetBody(String body) {
        bodyJson = body;
        bodyLen = body.getBytes(Charset.forName("UTF-8")).length;
    }

    /**
     * Needs bodyInit first; without a jObj it returns false and leaves the body unchanged.
     */
    public boolean JSONToBody() {
        if (jObj == null)
            return false;

        bodyJson = jObj.toString();
        bodyLen = bodyJson.getBytes(Charset.forName("UTF-8")).length;
        return true;
    }

    public void PACK() {
        pack();
    }

    /**
     * Only the first non-null target is used, in the order command, station, heartbeat, response.
     * With header "PUB", SetCommand("go") and SetBody("{}"), this appends "PUB command.go
     * 2\r\n{}\r\n". A null header or body is written as the text "null".
     */
    private void pack() {
        data += header + " ";
        if (command != null) {
            data += command + " ";
            data += bodyLen;
            data += "\r\n";
            data += bodyJson;
            data += "\r\n";
        } else if (station != null) {
            if (sid == -1) {
                data += station + " " + bodyLen + "\r\n";
                data += bodyJson;
                data += "\r\n";
            } else {
                data += station + " " + sid + "\r\n";
            }
        } else if (heartbeat != null) {
            data += heartbeat + " " + bodyLen + "\r\n";
            data += bodyJson;
            data += "\r\n";
        } else if (Response != null) {
            data += Response + " " + bodyLen + "\r\n";
            data += bodyJson;
            data += "\r\n";
        }
    }

    /**
     * Appends a frame through pack, logs it and always returns true.
     */
    public boolean Send() {
        pack();
        Log.v("NATS", "Send " + data);
        readyForSend = true;
        return true;
    }

    public void bodyInit() {
        jObj = new JSONObject();
    }

    public boolean jsonAdd(String key, String value) {
        if (jObj == null)
            return false;
        try {
            jObj.put(key, value);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean jsonAdd(String key, int value) {
        if (jObj == null)
            return false;
        try {
            jObj.put(key, value);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public String GetValueString(String key) {
        if (jObj == null)
            return "";

        try {
            return jObj.getString(key);
        } catch (Exception ex) {
            Log.e("NATS", "Error parsing data " + key + " String" + ex.toString());
        }
        return "";
    }

    /**
     * Integer.MAX_VALUE marks a missing jObj, a missing key or a value that is not an int.
     */
    public int GetValueInt(String key) {
        if (jObj == null)
            return Integer.MAX_VALUE;

        try {
            return jObj.getInt(key);
        } catch (Exception ex) {
            Log.e("NATS", "Error parsing data " + key + " Int " + ex.toString());
        }
        return Integer.MAX_VALUE;
    }

    /**
     * recv_data keeps every call's input, each ending in CRLF, and is re-split as a whole; the
     * body is parsed only when the buffer holds exactly two lines. So UnPack("MSG a 5 2") returns
     * false, and a following UnPack("{}") parses {} and returns true. A non-numeric fourth token
     * throws NumberFormatException out of this method.
     */
    public boolean UnPack(String dat) {
        Log.v("NATS", "Recv " + dat);
        recv_data += dat;
        recv_data += "\r\n";
        String[] hdr_body;
        hdr_body = recv_data.split("\r\n");

        // split drops trailing empty strings, so an empty first input leaves no lines and returns
        // true.
        if (hdr_body.length >= 1) {
            String[] sp = hdr_body[0].split(" ");
            String tmp = sp[0];
            // Command
            if (tmp.compareTo("MSG") == 0) {
                if (sp.length == 4) {
                    header = "MSG";
                    int len = Integer.parseInt(sp[3]);
                    recv_station = sp[1];
                    try {
                        recv_sid = Integer.parseInt(sp[2]);
                    } catch (Exception e) {
                        Log.e("NATS", "Error recv_sid " , e);
                    }

                    if (hdr_body.length == 2) {
                        recv_body = hdr_body[1];
                        try {
                            jObj = new JSONObject(recv_body);
                            return true;
                        } catch (JSONException ex) {
                            Log.e("NATS", "Error parsing data " + ex.toString());
                            return false;
                        }
                    }
                }
                return false;
            }
        }

        return true;
    }

}
