/*
 * Hands out client stubs for the image-cutout service by wrapping either the one fixed address or
 * a caller's URL in an ImgCutoutSoapStub, with SOAP 1.1 or SOAP 1.2 constants. The locator passes
 * itself as the Axis service, so each stub later creates its calls from this object. The
 * no-argument getters go through url, which turns a MalformedURLException into the
 * ServiceException they already declare.
 */
package org.obmemex.skyserver;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.soap.SOAPConstants;

public class ImgCutoutLocator extends org.apache.axis.client.Service implements ImgCutout {
    private static final String ADDRESS = "http://skyservice.pha.jhu.edu/stripe82/ImgCutout/imgcutout.asmx";

    public String getImgCutoutSoapAddress() {
        return ADDRESS;
    }

    public ImgCutoutSoap getImgCutoutSoap() throws ServiceException {
        return getImgCutoutSoap(url(getImgCutoutSoapAddress()));
    }

    public ImgCutoutSoap getImgCutoutSoap(URL portAddress) throws ServiceException {
        return new ImgCutoutSoapStub(portAddress, this, SOAPConstants.SOAP11_CONSTANTS);
    }

    /**
     * Both ports share one address, so only the SOAP version handed to the stub tells them apart.
     */
    public String getImgCutoutSoap12Address() {
        return ADDRESS;
    }

    public ImgCutoutSoap getImgCutoutSoap12() throws ServiceException {
        return getImgCutoutSoap12(url(getImgCutoutSoap12Address()));
    }

    public ImgCutoutSoap getImgCutoutSoap12(URL portAddress) throws ServiceException {
        return new ImgCutoutSoapStub(portAddress, this, SOAPConstants.SOAP12_CONSTANTS);
    }

    /**
     * Wrapping the parse failure keeps ServiceException as the only checked exception the port
     * getters throw.
     */
    private static URL url(String address) throws ServiceException {
        try {
            return new URL(address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
    }
}
