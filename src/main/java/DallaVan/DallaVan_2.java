package DallaVan;

import PririTix.PririTixContribution;

import ObdeVik.AppProperties;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class DallaVan_2
{

    private static ServerSocket ss = null;
    private static LicenseSocketThread serverSocket = null;

    private static int socketPort = Integer.parseInt(AppProperties.getProperty(AppProperties.PropertiesFields.licenseServerPort));

    public static void startLicenseServer()
    {
        try
        {
            ss = new ServerSocket(socketPort);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    bRunServerThread = true;
                    while (bRunServerThread)
                    {
                        try
                        {
                            Socket s = ss.accept();
                            serverSocket = new LicenseSocketThread(s);
                        } catch (IOException e)
                        {
                            if (!ss.isClosed())
                                PririTixContribution.throwError(e, true);
                        }
                    }
                }
            }).start();
        } catch (IOException e)
        {
            PririTixContribution.throwError(e, false);
        }
    }

    private static boolean bRunServerThread;

    public static void stopLicenseServer() throws IOException
    {
        bRunServerThread=false;
        if (serverSocket!=null)
        serverSocket.close();
        if (ss != null)
            ss.close();
    }
    public static boolean isRunning()
    {
        if (ss==null)
            return false;
        else
            return !ss.isClosed();
    }
    public static void setPort(int port)
    {
        socketPort =port;
    }

    /**
     * @return the socketPort
     */
    public static int getPort()
    {
        return socketPort;
    }

}
