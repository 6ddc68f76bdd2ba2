/*
 * Remote interface whose methods throw RemoteException: two return byte arrays for a position,
 * scale, width, height and option string, and one of those also takes a query.
 */
package org.obmemex.skyserver;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ImgCutoutSoap extends Remote {
    public String[] revisions() throws RemoteException;
    public byte[] getJpeg(double ra, double dec, double scale, int width, int height, String opt) throws RemoteException;
    public byte[] getJpegQuery(double ra, double dec, double scale, int width, int height, String opt, String query) throws RemoteException;
}
