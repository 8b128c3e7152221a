/*
 * Sends one SOAP 1.1 request and hands the result to a listener. onPreExecute tells the listener
 * the request is starting. doInBackground builds a request named by the action's value from the
 * name-value pairs, registers class mappings for struct pairs, and calls the stored URL.
 * onPostExecute reports nRet from the response, or -1 when there is none. The caller's TaskMessage
 * and action are passed back unchanged, so one listener can tell its requests apart.
 */
package com.calrinix.tasks;

import android.util.Log;

import com.calrinix.utils.ConfigUtil;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapAsyncTask extends
        BasicAsyncTask<SoapAsyncTask.MNameValuePair, Integer, SoapObject>
{

    private final static String TAG = SoapAsyncTask.class.getSimpleName();

    /**
     * Its value names the remote operation and is handed back in both callbacks.
     */
    private ConfigUtil.SoapRequestInfo action;

    private String nameSpace;

    private String url;

    public TaskMessage msg;

    /**
     * May be null; in that case both callbacks are skipped.
     */
    private OnTaskListener mListener;

    /**
     * Async task used to send a SOAP request.
     * 
     * @param isPost not used
     * @param multi not used
     */
    protected SoapAsyncTask(TaskMessage msg, ConfigUtil.SoapRequestInfo action,
            String url, String nameSpace, boolean isPost, boolean multi,
            OnTaskListener listener)
    {
        this.msg = msg;
        this.action = action;
        this.nameSpace = nameSpace;
        this.url = url;
        mListener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if (mListener != null)
            mListener.onSoapPreExecute(this.msg, this.action);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected SoapObject doInBackground(MNameValuePair... nameValuePairs)
    {
        SoapObject response = null;
        // The request element is named by the action's value within the given namespace.
        SoapObject request = new SoapObject(nameSpace, action.getValue());

        for (int i = 0; i < nameValuePairs.length; i++)
        {
            MNameValuePair nameValuePair = nameValuePairs[i];
            // Struct pairs are typed with the runtime class of their value, so that value must not
            // be null; a plain pair with a null value is simply left out.
            if (nameValuePair.isStruct)
            {
                PropertyInfo proInfo = new PropertyInfo();
                proInfo.setName(nameValuePair.getName());
                proInfo.setValue(nameValuePair.getValue());
                proInfo.setType(nameValuePair.getValue().getClass());
                request.addProperty(proInfo);
            }
            else
            {
                Object value = nameValuePair.getValue();
                if (value != null)
                    request.addProperty(nameValuePair.getName(), value);
            }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // This second pass needs the envelope to exist. Each struct pair turns on implicit types
        // and maps its name in the namespace to its value's class.
        for (int i = 0; i < nameValuePairs.length; i++)
        {
            MNameValuePair nameValuePair = nameValuePairs[i];
            if (nameValuePair.isStruct)
            {
                envelope.implicitTypes = true;
                envelope.addMapping(nameSpace, nameValuePair.getName(),
                        nameValuePair.getValue().getClass());
            }
        }

        HttpTransportSE httpTransport = new HttpTransportSE(url);
        httpTransport.debug = true;
        try
        {
            httpTransport.call("", envelope);

            if (envelope.getResponse() != null)
            {
                // The whole body is taken as the result rather than the response object alone; any
                // exception here, including a failed cast, is logged and leaves the result null.
                response = (SoapObject) envelope.bodyIn;

                Log.e(TAG, action.getValue() + "---->" + response.toString());
                Log.e(TAG, " ");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(SoapObject soapObject)
    {
        super.onPostExecute(soapObject);

        int nRet = -1;
        // A cancelled task reports nothing, and -1 tells the listener that no response arrived.
        if (!isCancelled() && mListener != null)
        {
            if (soapObject == null)
            {
                mListener.onSoapPostExecute(msg, this.action, -1, soapObject);
            }
            else
            {
                // A response is expected to carry a numeric nRet property, which becomes the
                // listener's status code.
                nRet = Integer.parseInt(soapObject.getPropertyAsString("nRet"));
                mListener.onSoapPostExecute(msg, this.action, nRet, soapObject);
            }
        }

    }

    /**
     * Replaces the listener; this affects only callbacks that have not yet run.
     */
    public void setOnTaskListener(OnTaskListener listener)
    {
        this.mListener = listener;
    }

    public OnTaskListener getOnTaskListener()
    {
        return mListener;
    }

    /**
     * The interface to call back and handle the case that request is done
     */
    public interface OnTaskListener
    {

        public void onSoapPreExecute(TaskMessage msg, ConfigUtil.SoapRequestInfo action);

        public void onSoapPostExecute(TaskMessage msg, ConfigUtil.SoapRequestInfo action, int nRet,
                SoapObject soapObject);
    }

    /**
     * An immutable tag the caller supplies and gets back as it was in both callbacks.
     */
    public static class TaskMessage
    {
        public final int what;

        public final Object obj;

        public TaskMessage(int what, Object obj)
        {
            this.what = what;
            this.obj = obj;
        }
    }

    /**
     * isStruct is false unless the three-argument constructor is used; struct pairs also get a
     * type mapping in the envelope.
     */
    public static class MNameValuePair
    {
        private String name;

        private Object value;

        private boolean isStruct;

        /**
         * Constructs a name-value pair.
         * 
         * @param name the name.
         * @param value the value
         */
        public MNameValuePair(String name, Object value)
        {
            this.name = name;
            this.value = value;
        }

        public MNameValuePair(String name, Object value, boolean isStruct)
        {
            this(name, value);
            this.isStruct = isStruct;
        }

        /**
         * Returns the name.
         * 
         * @return String name.
         */
        public String getName()
        {
            return this.name;
        }

        /**
         * Returns the value.
         * 
         * @return Object value
         */
        public Object getValue()
        {
            return this.value;
        }

        public boolean isStruct()
        {
            return isStruct;
        }
    }
}
