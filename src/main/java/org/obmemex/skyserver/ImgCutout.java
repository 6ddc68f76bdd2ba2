/*
 * Service interface that hands out ImgCutoutSoap ports for SOAP and SOAP 1.2, each with an address
 * getter, a default getter and a getter taking an explicit URL.
 */
package org.obmemex.skyserver;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface ImgCutout extends Service {
    public String getImgCutoutSoapAddress();
    public ImgCutoutSoap getImgCutoutSoap() throws ServiceException;
    public ImgCutoutSoap getImgCutoutSoap(URL portAddress) throws ServiceException;
    public String getImgCutoutSoap12Address();
    public ImgCutoutSoap getImgCutoutSoap12() throws ServiceException;
    public ImgCutoutSoap getImgCutoutSoap12(URL portAddress) throws ServiceException;
}
