/*
 * Builds each remote call on demand. A public method describes its operation with operation() and
 * the parameter helpers. invoke() then creates an Axis Call from the service given to the
 * constructor, points it at the stored endpoint and SOAP version, and sends the arguments in the
 * order the parameters were added. No OperationDesc is kept, so every call builds its description
 * again. Operation, parameter and result elements all sit in the NS namespace, and the parameter
 * names end in an underscore.
 */
package org.obmemex.skyserver;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.soap.SOAPConstants;

/**
 * Document/literal wrapped calls to the image-cutout service; one class serves the SOAP 1.1 and 1.2 ports.
 */
public class ImgCutoutSoapStub extends org.apache.axis.client.Stub implements ImgCutoutSoap {
    static final String NS = "http://skyserver.sdss.org/";
    /**
     * Set by the locator and applied to every Call, so one instance always speaks either SOAP 1.1
     * or SOAP 1.2.
     */
    private final SOAPConstants soapVersion;

    public ImgCutoutSoapStub(URL endpoint, javax.xml.rpc.Service service, SOAPConstants soapVersion) {
        // cachedEndpoint and service are fields inherited from the Axis Stub; invoke reads both.
        this.cachedEndpoint = endpoint;
        this.service = service;
        this.soapVersion = soapVersion;
    }

    public String[] revisions() throws RemoteException {
        OperationDesc oper = operation("Revisions", new QName(NS, "ArrayOfString"), String[].class);
        // The array result is read as repeated string elements in NS, as in a RevisionsResult
        // holding several string children.
        oper.getReturnParamDesc().setItemQName(new QName(NS, "string"));
        return (String[]) invoke(oper);
    }

    public byte[] getJpeg(double ra, double dec, double scale, int width, int height, String opt) throws RemoteException {
        // The base64 result element is decoded into the JPEG bytes returned.
        OperationDesc oper = operation("GetJpeg", Constants.XSD_BASE64, byte[].class);
        addImageParameters(oper);
        // The argument order must match addImageParameters (ra, dec, scale, width, height, opt);
        // the doubles and ints are boxed by the varargs.
        return (byte[]) invoke(oper, ra, dec, scale, width, height, opt);
    }

    public byte[] getJpegQuery(double ra, double dec, double scale, int width, int height, String opt, String query) throws RemoteException {
        OperationDesc oper = operation("GetJpegQuery", Constants.XSD_BASE64, byte[].class);
        addImageParameters(oper);
        // Added after the image parameters, so query travels as the seventh value.
        addParameter(oper, "query_", Constants.XSD_STRING, String.class);
        return (byte[]) invoke(oper, ra, dec, scale, width, height, opt, query);
    }

    private static OperationDesc operation(String name, QName returnType, Class<?> returnClass) {
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        // Wrapped literal style sends the parameters as children of an element named after the
        // operation. The answer is read from name plus Result, so GetJpeg gives GetJpegResult.
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        oper.setReturnType(returnType);
        oper.setReturnClass(returnClass);
        oper.setReturnQName(new QName(NS, name + "Result"));
        return oper;
    }

    private static void addImageParameters(OperationDesc oper) {
        addParameter(oper, "ra_", Constants.XSD_DOUBLE, double.class);
        addParameter(oper, "dec_", Constants.XSD_DOUBLE, double.class);
        addParameter(oper, "scale_", Constants.XSD_DOUBLE, double.class);
        addParameter(oper, "width_", Constants.XSD_INT, int.class);
        addParameter(oper, "height_", Constants.XSD_INT, int.class);
        addParameter(oper, "opt_", Constants.XSD_STRING, String.class);
    }

    private static void addParameter(OperationDesc oper, String name, QName type, Class<?> javaType) {
        // Each parameter is input-only, and the two false flags keep it in the body rather than in
        // a SOAP header.
        oper.addParameter(new ParameterDesc(new QName(NS, name), ParameterDesc.IN, type, javaType, false, false));
    }

    private Object invoke(OperationDesc oper, Object... args) throws RemoteException {
        Call call;
        try {
            // AxisFault is a RemoteException, so a failure here still fits the throws clause of
            // every public method.
            call = (Call) service.createCall();
        } catch (ServiceException e) {
            throw new AxisFault("Could not create the call", e);
        }
        call.setOperation(oper);
        call.setTargetEndpointAddress(cachedEndpoint);
        call.setSOAPVersion(soapVersion);
        // The SOAPAction becomes NS followed by the operation name, as in NS plus GetJpeg.
        call.setUseSOAPAction(true);
        call.setSOAPActionURI(NS + oper.getName());
        // A null encoding style and no xsi:type attributes fit literal use, where the schema alone
        // gives the types.
        call.setEncodingStyle(null);
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        // This name becomes the wrapper element that the parameters are written under.
        call.setOperationName(new QName(NS, oper.getName()));
        return call.invoke(args);
    }
}
