/*
 * Calls a SOAP web service through ksoap2 and hands back its reply. Each constructor stores a
 * service method name plus the arguments for one call shape, and sets the matching flag.
 * getObjectString or getObject then builds a request named after the method, adds positional
 * arguments arg0, arg1 and so on for that flag, posts it to the endpoint in MyConstant, and
 * returns the reply as a string or as the response object. A SOAP fault, I/O error or XML parse
 * error is printed and yields null, so callers must check for null.
 */
package com.brivotra.minicourse.tool;

import android.util.Log;

import com.google.gson.Gson;
import com.brivotra.minicourse.constant.MyConstant;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 描述: 连接网络.
 */
public class ConnectInternet {

    private static final String TAG = "ConnectInternet与服务器交互";
    //方法名
    private String methodName ;
    private int a_id;
    private int p_id;
    //一般用来传json
    private String mJsonObject;
    private int id;
    String title;
    String message;
    String tid;
    private String acc_id;
    /**
     * Each constructor sets at most one of these flags, so each instance sends one argument
     * layout. The name-only constructor sets none and sends a request with no arguments.
     */
    private Boolean isID = false;
    private Boolean isJsonObject = false;
    private Boolean isNotice = false;
    private Boolean isDiscuss = false;
    private Boolean isChange = false;
    private SoapObject request;

    public ConnectInternet(String methodName){
        this.methodName =methodName;
    }

    public ConnectInternet(String methodName,int id){
        this.methodName =methodName;
        this.id = id;
        isID = true;
    }

    public ConnectInternet(String methodName, String mJsonObject){
        this.methodName =methodName;
        this.mJsonObject = mJsonObject;
        isJsonObject = true;
    }


    /**
     * Notice layout: tid goes out as arg0 and cid, kept in the shared id field, as arg1, followed
     * by title and message.
     */
    public ConnectInternet(String methodName, String tid, int cid, String title, String message) {
        this.methodName =methodName;
        this.tid = tid;
        this.id = cid;
        this.title = title;
        this.message = message;
        isNotice = true;
    }

    /**
     * Discussion layout reuses id for vid and message for contents. The request order is
     * author_id, contents, vid, pid.
     */
    public ConnectInternet(String methodName, int author_id, String contents, int vid, int pid) {
        this.methodName =methodName;
        this.a_id = author_id;
        this.id = vid;
        this.p_id = pid;
        this.message = contents;
        isDiscuss = true;
    }

    /**
     * The code string is kept in mJsonObject, so it goes out as arg1 after the id string.
     */
    public ConnectInternet(String methodName, String id, String code) {
        this.methodName =methodName;
        this.acc_id = id;
        this.mJsonObject = code;
        isChange = true;
    }

    /**
     * Serializes any object with Gson; the string can then be passed to the JSON-string
     * constructor.
     */
    public static String getJsonStringByEntity(Object entity) {
        Gson gson = new Gson();
        return gson.toJson(entity);
    }

    /**
     * Returns the string form of the reply's first value, or null on an error or an empty reply.
     */
    public String getObjectString(){
        String address = MyConstant.internetURL;
        String soapAction =  MyConstant.NAMESPACE+methodName;
        String result = null;
        try{
            // The request field is replaced on every call, so an instance can be called again.
            request = new SoapObject(MyConstant.NAMESPACE,methodName);// 新建soapobject对象，这个是调用webserice方法
            if (isDiscuss){
                Log.v(TAG, "name = = " + methodName);
                request.addProperty("arg0",a_id);
                request.addProperty("arg1",message);
                request.addProperty("arg2",id);
                request.addProperty("arg3",p_id);
            }

            if (isNotice){
                Log.v(TAG, "name = = " + methodName);
                request.addProperty("arg0",tid);
                request.addProperty("arg1",id);
                request.addProperty("arg2",title);
                request.addProperty("arg3",message);
            }

            if(isJsonObject){
                Log.v(TAG, "mJsonObject = = " + mJsonObject);
                Log.v(TAG, "name = = " + methodName);
                request.addProperty("arg0",mJsonObject);
            }
            if (isID){
                Log.v(TAG, "id=" + id);
                request.addProperty("arg0",id);
            }
            if (isChange){
                request.addProperty("arg0",acc_id);
                request.addProperty("arg1",mJsonObject);
            }

            // 110 is the ksoap2 version constant for SOAP 1.1.
            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(110);
            envelope.bodyOut = request;

            // Registering MarshalBase64 lets byte array properties be sent as base64.
            new MarshalBase64().register(envelope);

            HttpTransportSE transport = new HttpTransportSE(address);
            // Keeps raw request and response dumps on the transport object.
            transport.debug = true;

            transport.call(soapAction, envelope);
            Log.v(TAG, "envelope = " + (envelope == null));
            // getResponse throws SoapFault when the body is a fault, which lands in the first
            // catch below.
            if (envelope.getResponse() != null){
                result = envelope.getResponse().toString();
                Log.v(TAG, "result:"
                        + result);
            }

        } catch (SoapFault e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 与服务器交互，返回响应体
     *
     * @return SoapObject
     */
    public SoapObject getObject(){
        // Only the JSON, id and change layouts add arguments here. Instances built for notices or
        // discussions send the method with no arguments.
        String ADDRESS = MyConstant.internetURL;
        String call_soapAction =  MyConstant.NAMESPACE+methodName;
        SoapObject response = null;
        try{
            Log.v(TAG, "begin getObject-->");
            request = new SoapObject(MyConstant.NAMESPACE,methodName);// 新建soapobject对象，这个是调用webserice方法
            if(isJsonObject){
                Log.v(TAG, "mJsonObject = = " +mJsonObject);
                Log.v(TAG, "name = = " +methodName);
                request.addProperty("arg0",mJsonObject);
            }
            if (isID){
                Log.v(TAG, "name = = " + methodName);
                request.addProperty("arg0", id);
            }
            if (isChange){
                request.addProperty("arg0",acc_id);
                request.addProperty("arg1",mJsonObject);
            }

            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(110);
            envelope.bodyOut = request;
            new MarshalBase64().register(envelope);
            HttpTransportSE transport = new HttpTransportSE(ADDRESS);
            transport.debug = true;
            transport.call(call_soapAction, envelope);
            Log.v(TAG, "call = "+MyConstant.NAMESPACE+":"+methodName+":"+envelope);
            Log.v(TAG, "envelope = " + (envelope == null));
            if (envelope.getResponse() != null){
                // Returns the whole response body rather than its first value, so callers read its
                // properties themselves.
                response = (SoapObject) envelope.bodyIn;
                Log.v(TAG, "response:" + response);
            } else {
                Log.e(TAG, "result is null");
            }

        } catch (SoapFault e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return response;
    }


}
