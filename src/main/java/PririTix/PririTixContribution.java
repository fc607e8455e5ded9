/*
 * Keeps the license server's shared state in static fields and exposes static methods for toolbar
 * actions, table selection and license requests. The shared state is three table models (license
 * keys, licenses grouped by key type, clients), the last selected table row, the hardware info and
 * the frame. The constructor must run before any other method. It loads properties, creates the
 * hardware info and floating-license helper, fills the models from stored license files and client
 * records, and starts a periodic validity check. Claims, releases and commutes change a LicenseKey
 * and a Client together and then refresh all three tables. Errors go through throwError, which may
 * end the process.
 */
package PririTix;

import Clients.Client;
import Clients.ClientsTableModel;
import Clients.ReadWriteClients;

import File.URILicenseFileBrowser;

import Hardware.URI_Hardware;

import IC_ErrorHandling.ExceptionMessage;
import IC_ErrorHandling.ThrowErrorMessage;

import ObdeVik.AppProperties;

import BravoVo.ToolbarContribution;

import DalraVan.CommutedLicense;
import DalraVan.FloatingLicense;

import DallaVan.LicenseServer;

import SyroTro.LicenseKey;
import SyroTro.LicenseKeysTableModel;

import Licenses.LicensesTableModel;
import Licenses.Licenses;

import URILicense.URIBuilderLicenseData;
import URILicense.URILicenseData;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

public class PririTixContribution 
{
	/**
	 * Owner of every dialog and the size basis for error dialogs; throwError reads its size, so it
	 * must be set before any error can be reported.
	 */
	private static 	JFrame							parentFrame;
	/**
	 * Makes sure checkLicensesPeriodic creates only one timer, and tells closeApplication whether
	 * there is a timer to cancel.
	 */
	private static boolean							bLicenseCheckStarted = false;
	/**
	 * Created as a daemon timer, so it does not keep the JVM running on its own.
	 */
	private static Timer 							licenseCheckTimer;
	private static LicensesTableModel 				licensesTableModel;
	private static LicenseKeysTableModel 			licenseKeysTableModel;
	private static ClientsTableModel				clientsTableModel;
	/**
	 * Its host name is passed to the file choosers for request files.
	 */
	public static URI_Hardware						hardware;
	/**
	 * Shared by all three tables: it holds a LicenseKey, a Licenses or a Client depending on
	 * which table was clicked last, or null after a clear. Actions check its type before they use
	 * it.
	 */
	private static Object 							selectedRowObject;
	
	public static final String APPNAME = "iSee Ui License server manager";
	
	
	/**
	 * Setup runs in a fixed order: properties, hardware and floating-license helper, empty table
	 * models, then stored data. A failure in either of the first two try blocks shows the error
	 * and closes the application.
	 */
	public PririTixContribution(ISee_Ui_LicenserServerView licenseServerView, JFrame frame) 
	{
		// The flag is static, so it is reset here; loadDataBase can only start the check timer
		// while it is false.
		bLicenseCheckStarted = false;
		// Assigned before any step that can fail, because throwError divides this frame's size.
		parentFrame = frame;
		
		
		try
		{
			AppProperties.loadProperties();
		} catch (IOException e)
		{
			throwError(e, true);
		}

		try
		{
			hardware = new URI_Hardware();
			
			// The instance is not kept; all later use of ISee_Ui_FloatingLicense in this class
			// goes through static methods.
			new ISee_Ui_FloatingLicense();
			
		}
		catch (UnknownHostException | SocketException e)
		{
			throwError(e, true);
		} catch(Exception e)
		{
			throwError(e, true);
		}
		
		
		// The models start empty and must exist before loadDataBase fills them and before the
		// check timer first reads them.
		licenseKeysTableModel = new LicenseKeysTableModel(new ArrayList<LicenseKey>());
		licensesTableModel = new LicensesTableModel(new ArrayList<>());
		clientsTableModel = new ClientsTableModel(new ArrayList<Client>());

		
		loadDataBase();
		
		
		System.out.println("To Do:");
		
		System.out.println("Add button and icon for license info. This info will also show deactivation code? Or code default visible in table? But what other info would be needed?");

		System.out.println("check keywords of methoden static mogen/moeten zijn, en of contribution steeds meegegeven moet worden");
		
		System.out.println("add log entries to log file. For instance listening for client connections, client connection established, license distributed, license returned, ...");
		
		System.out.println("license error file maken? en meer info toevoegen aan deze file? Bvb encrypt iedere lijn zodat klant de file niet kan lezen.");
		
		System.out.println("client groups maken, en instellen per group welke licentie ze maximaal kunnen commuten, of per licentie instellen welke groep deze maximaal kan commuten");
		System.out.println("voor toekomst:");
	}



	/**
	 * Stops the server, then saves clients, then saves properties. An IOException skips the
	 * remaining steps and is reported without closing, which avoids calling back into this method.
	 * The finally block always cancels the timer if one was started and exits the process with
	 * status 1, whether or not saving succeeded.
	 */
	public static void closeApplication()
	{
		try
		{
			LicenseServer.stopLicenseServer();
			
			ReadWriteClients.storeClients(clientsTableModel.getClientsData());
			
			AppProperties.storeProperties();
		} catch (IOException e)
		{
			throwError(e, false);
		} finally
		{
			if(bLicenseCheckStarted)
				licenseCheckTimer.cancel();
			
			System.exit(1);
		}
	}



	/**
	 * Logs the exception to standard output and shows it in a dialog no larger than half the
	 * frame; for a 1200x800 frame the limit is 600x400. With bCloseApp it tells the user and calls
	 * closeApplication, which ends the JVM, so callers do not continue after a fatal error.
	 */
	public static void throwError(Exception e, boolean bCloseApp)
	{
		Dimension maxSize = new Dimension(parentFrame.getSize().width/2, parentFrame.getSize().height/2);
		System.out.println("error occured: " + ExceptionMessage.toString(e));
		ThrowErrorMessage.showMessage(parentFrame, e, APPNAME, Paths.get("C:\\Data\\VirtualBoxes\\Shared folder\\shared workspace\\"), maxSize);
		
		if(bCloseApp)
		{
			ISee_Ui_LicenserServerView.showMessage("The app will now close due to the error");
			closeApplication();
		}

	}
	
	
	/**
	 * Derives the folder of the running jar from its code-source URL path. Example:
	 * "/C:/apps/my%20server/app.jar" loses its leading slash, its parent becomes
	 * C:\apps\my%20server, and "%20" is turned back into a space, giving "C:\apps\my server\".
	 * Only "%20" is decoded, and the result always ends with a backslash.
	 */
	public static String getApplicationFolderPath() 
	{
		String jarLocationPath = PririTixContribution.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		if(jarLocationPath.matches("/[A-Za-z]:.*"))
		{// delete first '/' before a Windows drive letter
			jarLocationPath = jarLocationPath.substring(1);
		}
		Path jarLocation = Paths.get(jarLocationPath);
		String appFolderPath = jarLocation.getParent().toFile().toString();
		appFolderPath = appFolderPath.replace("%20", " ")+File.separator;// in case a space is used in the path, it is encoded by %20, and this needs to be converted to a space again.	
				
		return appFolderPath;
	}
	
	
	private static void checkLicensesPeriodic() 
	{// checks the license keys every 10 seconds on the event dispatch thread
		if(!bLicenseCheckStarted)
		{
			bLicenseCheckStarted = true;
			licenseCheckTimer = new Timer(true);
			// A delay of 0 runs the first check at once; later checks follow at 10000 ms
			// intervals.
			licenseCheckTimer.schedule(new TimerTask() 
			{
					  @Override
					  public void run() 
					  {
						  // The timer thread only posts the work, so the table models are read and
						  // changed on the Swing event thread, the same thread as the UI actions.
						  EventQueue.invokeLater(new Runnable() 
						  {
							@Override
							public void run() 
							{
								checkLicenseKeyValidity();
							}
						  });
					  }
			}, 0, 10 * 1000);
		}
	}

	

	
    /**
     * Verifies each key's data with the commuted or normal check, then lets the key recompute its
     * status. Tables are refreshed only if at least one status changed. A failing key records its
     * message, which is shown only when it differs from the one the key already holds, and the
     * pass goes on with the next key.
     */
    private static void checkLicenseKeyValidity()
    {		
		//loop through all LicenseKey objects
	    boolean bDataChanged = false;
    	for(int i = 0; i< licenseKeysTableModel.getRowCount();i++)
		{
    		LicenseKey licenseKey_i = licenseKeysTableModel.getLicenseKeyAtRow(i);
    		URILicenseData.LicenseStatus oldStatus = licenseKey_i.getLicenseStatus();
    		
    		try
    		{
				if(licenseKey_i.isCommuted())
				{
					ISee_Ui_FloatingLicense.verifyCommutedLicense(licenseKey_i.getLicenseData());
				}
				else
				{
					ISee_Ui_FloatingLicense.verifyLicense(licenseKey_i.getLicenseData());
				}
			} catch (Exception e)
    		{
    			boolean bNewError = licenseKey_i.errorInfo == null || !licenseKey_i.errorInfo.equals(e.getMessage());
    			licenseKey_i.errorInfo=e.getMessage();
    			if(bNewError)
    				throwError(e, false);
			}
    		finally
    		{
    			// The failing key also gets its state updated.
    			licenseKey_i.updateLicenseKeyState();
    			if(licenseKey_i.getLicenseStatus() != oldStatus)
        			bDataChanged = true;
    		}
		}
    	if(bDataChanged)
    	{
	    	//refresh tables
    		licenseKeysTableModel.fireTableDataChanged();
	    	updateLicensesTable();
    	}
    }
	
	
	/**
	 * For each stored license object it takes the id by type, skips unknown types and duplicate
	 * ids, verifies the data, and adds a LicenseKey even when verification failed. Only Valid keys
	 * are grouped by key type. If loadLicenses throws, the method returns at once, so no timer is
	 * started and no clients are loaded.
	 */
	private void loadDataBase() 
	{
		ArrayList<Object> licensesData = null;
		

		try 
		{
			licensesData = ISee_Ui_FloatingLicense.loadLicenses();
		} catch (Exception e) 
		{
			throwError(e, false);
			return;
		}

		
		for(Object licenseData_i : licensesData)
		{	
			String licenseId;
			
			if(licenseData_i instanceof URIBuilderLicenseData)
			{
				licenseId = ((URIBuilderLicenseData)licenseData_i).licenseId;
			}
			else if (licenseData_i instanceof CommutedLicense)
			{
				licenseId = ((CommutedLicense)licenseData_i).licenseForClient.licenseId;
			}
			else
			{
				throwError(new Exception("License error 012! Contact Industrial Cobotics"), false);
				continue;
			}
			
			
			// When two stored files carry the same id, the one met first is kept and every later
			// one is skipped with error 011.
			LicenseKey sameLicense = licenseKeysTableModel.getLicenseKeyForId(licenseId);
			if(sameLicense!=null)
			{
				throwError(new Exception("License error 011! Contact Industrial Cobotics"), false);
				
				continue;
			}


			LicenseKey licenseKey_i=null;
			String errorInfo=null;
			if(licenseData_i instanceof URIBuilderLicenseData)
			{
				try 
				{
					ISee_Ui_FloatingLicense.verifyLicense((URIBuilderLicenseData)licenseData_i);
				} catch (Exception e) 
				{
					errorInfo=e.getMessage();
					throwError(e, false);
				}

				licenseKey_i = new LicenseKey((URIBuilderLicenseData)licenseData_i);
			}
			else if (licenseData_i instanceof CommutedLicense)
			{
				CommutedLicense commutedLicenseData = (CommutedLicense)licenseData_i;
				
				try 
				{
					ISee_Ui_FloatingLicense.verifyCommutedLicense(commutedLicenseData.licenseForClient);
				} catch (Exception e) 
				{
					errorInfo=e.getMessage();
					throwError(e, false);
				}

				licenseKey_i = new LicenseKey(commutedLicenseData);
			}
			else
			{
				throwError(new Exception("License error 012! Contact Industrial Cobotics"), false);
				continue;
			}			
			
			// The verification message stays on the key, which is added to the table either way.
			if(errorInfo!=null)
			{
				licenseKey_i.errorInfo = errorInfo;
			}
			
			//link with licenses of the same key type
			licenseKeysTableModel.addLicenseKeyToData(licenseKey_i);
			
			
			// Grouping happens only for Valid keys. The first valid key of a type creates a
			// Licenses with count 0 and then adds itself; a second key of that type finds this
			// group and is added to it.
			if(licenseKey_i.getLicenseStatus()==URILicenseData.LicenseStatus.Valid)
			{
				Licenses licensesForSameKey = licensesTableModel.getLicensesForSameKeyType(licenseKey_i);

				if(licensesForSameKey == null)
				{
					licensesForSameKey = new Licenses(licenseKey_i, 0);
					licensesTableModel.addLicensesToData(licensesForSameKey);
				}
				licensesForSameKey.addLicenseKey(licenseKey_i);
				
			}
		}
		
		// The timer starts when at least one license object was read, even if all of them were
		// skipped.
		if(!licensesData.isEmpty())
		{
			checkLicensesPeriodic();
		}
		
		
		
		try
		{
			ArrayList<Client> clientsData = ReadWriteClients.loadClients();
			// A null result means there are no stored clients, and the loop is skipped.
			if(clientsData!=null)
			{
				for(Client client_i : clientsData)
				{
					clientsTableModel.addClientToData(client_i);
				}
			}
		} catch (Exception e)
		{
			throwError(e, false);
		}
		
		
		
		
	}
	

	/**
	 * Asks for a save location, offering the host name, and returns silently if the user cancels;
	 * otherwise it writes the request file.
	 */
	public static void requestNewLicense()
	{
		try 
		{
	    	File licenseRequestFile = URILicenseFileBrowser.getLicenseRequestChooser(parentFrame, hardware.getHostName(), "Specify location to store license request file", "store");
			if(licenseRequestFile==null)
				return;
			
			ISee_Ui_FloatingLicense.generateFloatingLicenseRequest(licenseRequestFile);
		} catch (Exception e) 
		{
			throwError(e, false);
		}
	}
	
	/**
	 * Runs in steps: choose a file, store it through the helper, load the stored copy, reject a
	 * duplicate id, verify it, and add the key. A cancel, a null result or an exception in any
	 * step ends the method before the later steps.
	 */
	public static void addNewLicense()
	{
    	File licenseFile = URILicenseFileBrowser.getLicenseChooser(parentFrame, "", "Specify location of license file", "load");
		if(licenseFile==null)
			return;
		

		File licenseFileStored = null;
		try 
		{
			licenseFileStored = ISee_Ui_FloatingLicense.storeLicense(licenseFile);
		} catch (Exception e) 
		{
			throwError(e, false);
		}

		// Reached both when storeLicense returns null and when it throws, since licenseFileStored
		// stays null in that case.
		if(licenseFileStored==null)
			return;
		
		

		
		URIBuilderLicenseData licenseData=null;
		try 
		{
			licenseData = ISee_Ui_FloatingLicense.loadLicense(licenseFileStored);
		} catch (Exception e) 
		{
			throwError(e, false);
		}
		

		if(licenseData==null)
			return;
		
		
		LicenseKey sameLicense = licenseKeysTableModel.getLicenseKeyForId(licenseData.licenseId);
		if(sameLicense!=null)
		{
			throwError(new Exception("License error 011! Contact Industrial Cobotics"), false);

			return;
		}
		
		
		
		String errorInfo=null;
		try 
		{
			ISee_Ui_FloatingLicense.verifyLicense(licenseData);
		} catch (Exception e) 
		{
			errorInfo=e.getMessage();
			throwError(e, false);
		}
		
		
		LicenseKey newLicenseKey = new LicenseKey(licenseData);
		// errorInfo is null when verification passed, which overwrites any earlier value on the
		// new key.
		newLicenseKey.errorInfo = errorInfo;

		licenseKeysTableModel.addLicenseKeyToData(newLicenseKey);
		// Starts the check timer if loadDataBase did not; a timer already running is kept.
		checkLicensesPeriodic();
		// As in loadDataBase, only a Valid key is grouped; the licenses table is redrawn only in
		// that case.
		if(newLicenseKey.getLicenseStatus()==URILicenseData.LicenseStatus.Valid)
		{
			Licenses licensesForSameKey = licensesTableModel.getLicensesForSameKeyType(newLicenseKey);
			if(licensesForSameKey == null)
			{
				licensesForSameKey = new Licenses(newLicenseKey, 0);
				licensesTableModel.addLicensesToData(licensesForSameKey);
			}
			licensesForSameKey.addLicenseKey(newLicenseKey);
			
			licensesTableModel.fireTableDataChanged();
		}
	}
	
	/**
	 * Acts only when a LicenseKey is selected; the instanceof test is also false for null. The
	 * request file is generated for that key's id. A false result from the helper shows a retry
	 * message, while an exception shows the error dialog.
	 */
	public static void requestDeactivateSelectedLicenseKey()
	{
		if((selectedRowObject!=null)&&(selectedRowObject instanceof LicenseKey))
		{
			LicenseKey selectedLicenseKey = (LicenseKey) selectedRowObject;


	    	File licenseDeactivateRequestFile = URILicenseFileBrowser.getLicenseDeactivateRequestChooser(parentFrame, hardware.getHostName(), "Specify location for license deactivation request file", "save");
			if(licenseDeactivateRequestFile==null)
				return;
			
			try 
			{
				boolean bSuccess = ISee_Ui_FloatingLicense.generateDeactivateRequest(licenseDeactivateRequestFile, selectedLicenseKey.getLicenseId());
				
				if(!bSuccess)
				{
					ISee_Ui_LicenserServerView.showMessage("License deactivate request is not created.\nPlease try again or contact Industrial Cobotics.");
				}	
			} catch (Exception e) 
			{
				throwError(e, false);
			}
			
		}
		else
		{
			throwError(new Exception("Selected object is not instance of license key. Thus unable to proceed to request deactivate of license."), false);
		}
    
	}
	

	
	/**
	 * Applies the chosen deactivation file and then runs the validity check at once, so status
	 * changes appear without waiting for the timer.
	 */
	public static void deactivateLicenseKey()
	{
    	File licenseDeactivateFile = URILicenseFileBrowser.getLicenseDeactivateChooser(parentFrame, hardware.getHostName(), "Specify location of license deactivation file", "load");
		if(licenseDeactivateFile==null)
			return;
		
		try 
		{
			ISee_Ui_FloatingLicense.deactivateLicense(licenseDeactivateFile);
			
			checkLicenseKeyValidity();
		} catch (Exception e) 
		{
			throwError(e, false);
		}
	}
	
	
	
	/**
	 * A key can be removed only when its status is Deactivated, Expired or Invalid. Expired keys
	 * are removed without a prompt. Deactivated and Invalid keys need the user to type exactly
	 * "Delete" (case-sensitive), and a cancelled dialog returns null and aborts. The key leaves
	 * the table only after the helper reports that its file was removed.
	 */
	public static void removeSelectedLicenseKey()
	{
		if((selectedRowObject!=null)&&(selectedRowObject instanceof LicenseKey))
		{
			LicenseKey selectedLicenseKey = (LicenseKey) selectedRowObject;

						
			// Example: a Valid key fails all three inequality tests' negation, so it is refused
			// here.
			if((selectedLicenseKey.getLicenseStatus()!=URILicenseData.LicenseStatus.Deactivated)&&(selectedLicenseKey.getLicenseStatus()!=URILicenseData.LicenseStatus.Expired)&&(selectedLicenseKey.getLicenseStatus()!=URILicenseData.LicenseStatus.Invalid))
			{
				throwError(new Exception("The license is not deactivated or expired. Unable to remove!"), false);

				return;
			}

			if((selectedLicenseKey.getLicenseStatus()==URILicenseData.LicenseStatus.Deactivated)||(selectedLicenseKey.getLicenseStatus()==URILicenseData.LicenseStatus.Invalid))
			{
				String message="";
				if(selectedLicenseKey.getLicenseStatus()==URILicenseData.LicenseStatus.Invalid)
				{
					 message = "Once you remove the license key, the license file will also be deleted!\nIf you want to know why the license is invalid, first contact Industrial Cobotics before you remove the license key.\nType \"Delete\" to continue removing the license key.";
				}
				else if(selectedLicenseKey.getLicenseStatus()==URILicenseData.LicenseStatus.Deactivated)
				{
					 message =	"Before deleting, make sure you have send the deactivation confirmation code to "
							 		+ "Industrial Cobotics!\n"
							 		+ "Type \"Delete\", if the license deactivation is completed and you want to delete the license.";
				}

				String response = ISee_Ui_LicenserServerView.getWarningInputDialog(message
															, "Delete license");

				

				if(response!=null)
				{
					if(!response.equals("Delete"))
					{
						return;
					}
				
				}
				else
				{
					return;
				}
			}
			
			

			
			boolean bSuccess = ISee_Ui_FloatingLicense.removeLicense(selectedLicenseKey.getLicenseId());
			if(bSuccess)
			{
				licenseKeysTableModel.removeLicenseKey(selectedLicenseKey);
				licenseKeysTableModel.fireTableDataChanged();
			
				updateLicensesTable();
			}
			else
			{
				ISee_Ui_LicenserServerView.showMessage("The license file "+selectedLicenseKey.getLicenseId()+" could not be removed.\nPlease try again, or contact Industrial Cobotics.");

				return;
			}
			
		}
		else
		{
			throwError(new Exception("Selected object is not instance of license key. Thus unable to proceed with removal of license."), false);

			return;
		}

	}
	
	
	/**
	 * The name is read right after the settings window call returns, so the client is added only
	 * if it has a non-empty computer name at that moment.
	 */
	public static void addClient()
	{
		Client newClient = new Client();
		

		openClientSettingsWindow(newClient,true);		
		
		
		if(newClient.computerName!=null)
		{
			if(!newClient.computerName.isEmpty())
			{ 
				clientsTableModel.addClientToData(newClient);
			}
		}

	}
	
	
	public static void removeClient()
	{
		if(!(selectedRowObject instanceof Client))
		{
			throwError(new Exception("Seleced object is not instance of client, but instance of "+(selectedRowObject==null ? null : selectedRowObject.getClass().getCanonicalName())), false);
			return;
		}
		
		Client selectedClient = (Client)selectedRowObject;
		// A client whose commuted license id is not empty is kept; this is the same rule that
		// enables the remove button in setClientsTableRowSelected.
		if(selectedClient.getCommutedLicenseId().isEmpty())
		{
			clientsTableModel.removeClient(selectedClient);
		}
		else
		{
			ISee_Ui_LicenserServerView.showMessage("Cannot remove client "+selectedClient.computerName+", because client has still a commuted license.");
		}
	}	
	
	
	
	public static void clearLicenseKeyTableSelection()
	{
		selectedRowObject = null;
		ToolbarContribution.setLicenseButtonToolbarForStatus(null);
	}
	
	
	/**
	 * Stores the key as the current selection and updates the toolbar buttons to match its status.
	 */
	public static void setLicenseKeyTableRowSelected(int rowIndex) 
	{
		String toDo = "maak optie om voor die groep licenties commuted settings in te stellen? bvb max aantal dagen? Of andere settings? Of dit doen op nieau van elke license key? Momenteel is er een setting op iedere user, maar misshien ook setting op iedere licenseKey???";
		LicenseKey selectedLicenseKey = licenseKeysTableModel.getLicenseKeyAtRow(rowIndex);
		selectedRowObject = selectedLicenseKey;
		ToolbarContribution.setLicenseButtonToolbarForStatus(selectedLicenseKey);
	}
	
	
	public static void clearLicensesTableSelection()
	{
		selectedRowObject = null;
	}
	
	
	/**
	 * Unlike the other tables, selecting a licenses row does not update the toolbar.
	 */
	public static void setLicensesTableRowSelected(int rowIndex) 
	{
		selectedRowObject = licensesTableModel.getLicensesAtRow(rowIndex);
	}
	
	
	public static void clearClientsTableRowSelection()
	{
		selectedRowObject = null;
		ToolbarContribution.setClientRemoveButtonVisible(false);
	}
	
	
	/**
	 * The remove button is shown for any selected client but enabled only when the client has no
	 * commuted license id.
	 */
	public static void setClientsTableRowSelected(int rowIndex) 
	{
		selectedRowObject = clientsTableModel.getClientAtRow(rowIndex);
		ToolbarContribution.setClientRemoveButtonVisible(true);
		ToolbarContribution.setClientRemoveButtonEnabled(((Client)selectedRowObject).getCommutedLicenseId().isEmpty());
	}
	
	/**
	 * Selects the row first so selectedRowObject is the clicked Client, then opens its settings
	 * with the name locked; the window edits that same Client object.
	 */
	public static void setClientTableRowDoubleSelected(int rowIndex) 
	{
		setClientsTableRowSelected(rowIndex);
		
		openClientSettingsWindow((Client)selectedRowObject, false);
	}
	
	private static void openClientSettingsWindow(Client client, boolean bEditableComputerName)
	{
		ISee_Ui_LicenserServerView.openClientSettingWindow(client, bEditableComputerName);
	}

	
	
	/**
	 * Clears the groups and adds every Valid key back to the group of its type, as the groups are
	 * made. Keys whose type has no group are skipped, because this method never creates a group.
	 */
	public static void updateLicensesTable()
	{
		licensesTableModel.clearLicenses();
		for(int i = 0; i< licenseKeysTableModel.getRowCount();i++)
		{
			LicenseKey licenseKey_i = licenseKeysTableModel.getLicenseKeyAtRow(i);
			
			Licenses licenses = licensesTableModel.getLicensesForSameKeyType(licenseKey_i);
			if(licenses != null && licenseKey_i.getLicenseStatus()==URILicenseData.LicenseStatus.Valid)
			{
				licenses.addLicenseKey(licenseKey_i);
			}
		}

		licensesTableModel.fireTableDataChanged();
	}
	

	/**
	 * Stops the server, updates the toolbar's running state, sets the new port and records it in
	 * the properties. The server is not restarted here.
	 */
	public static void setNewServerPortNumber(int portNumber) 
	{
		try
		{
			LicenseServer.stopLicenseServer(); 
			ToolbarContribution.updateServerRunningState();
			LicenseServer.setPort(portNumber);
			AppProperties.setProperty(AppProperties.PropertiesFields.licenseServerPort, Integer.toString(portNumber)); 
		} catch (IOException e)
		{
			throwError(e, false);
		}

	}


	/**
	 * First binds the connecting machine's UUID to the first same-named client that has no id yet,
	 * then looks the client up by UUID, creating one if none matches. Example: a client "PC-7"
	 * added by name with an empty id; machine PC-7 with UUID X connects, the client's id becomes
	 * X, and the lookup by X returns that same client.
	 */
	public static Client getClientForNewConnection(URIBuilderLicenseData clientInfoLicenseData) 
	{
		// a client added by name only gets the machine id of the first connecting machine with that name
		ArrayList<Client> clientsWithSameName = clientsTableModel.getClientsForName(clientInfoLicenseData.computerName);
		if(!clientsWithSameName.isEmpty())
		{
			System.out.println("number of clients with same name: "+clientsWithSameName.size());
			for(Client client_i : clientsWithSameName)
			{
				System.out.println("client i with name "+client_i.computerName+" has id: "+client_i.computerId);
				// A same-named client that already has a different id is left unchanged. The
				// lookup by UUID then fails, and a second client with that name is created.
				if(client_i.computerId.isEmpty())
				{
					client_i.computerId = clientInfoLicenseData.machineUUID;
					System.out.println("found client with empty id and with same name. Breaking search");
					break;
				}
			}
		}
			
		Client clientConnected = clientsTableModel.getClientForId(clientInfoLicenseData.machineUUID);

		if(clientConnected == null)
		{
			clientConnected = new Client(clientInfoLicenseData);
			clientsTableModel.addClientToData(clientConnected);
		}	

		// Every connection updates the last-connected date, so the clients table is always
		// redrawn.
		clientConnected.setLastConnectedDate(new Date());
		clientsTableModel.fireTableDataChanged();

		return clientConnected;
	}
	
	
	

	/**
	 * True when the keys model reports any key as available.
	 */
	public static boolean isLicenseAvailable() 
	{
		LicenseKey availableLicenseKey = licenseKeysTableModel.getAvailableLicenseKey();
		if(availableLicenseKey!=null)
			return true;
		return false;
	}

	/**
	 * If this user already holds a claimed key, the same floating license data is returned, so a
	 * repeated request does not take a second key. Otherwise it asks the helper to claim an
	 * available key. It returns null when no key is available or the claim fails. The key is not
	 * marked as used here; claimLicense does that with the returned object.
	 */
	public static FloatingLicense requestLicense(URIBuilderLicenseData licenseUserData) 
	{
		FloatingLicense floatingLicense = null;


		System.out.println("in request license for "+licenseUserData.computerName+", with machine uuid: "+licenseUserData.machineUUID);

		LicenseKey licenseKeyClaimed = licenseKeysTableModel.getLicenseKeyClaimedByUser(licenseUserData);
		if(licenseKeyClaimed!=null)
		{
			System.out.println("user already claimed license");
			return licenseKeyClaimed.getFloatingLicenseUserData();
		}
			

		
		LicenseKey availableLicenseKey = licenseKeysTableModel.getAvailableLicenseKey();

		
		if(availableLicenseKey!=null)
		{
			System.out.println("new license claim with id: "+availableLicenseKey.getLicenseId()+", licenseKey status: "+availableLicenseKey.getLicenseStatus());
			
			try 
			{
				floatingLicense = ISee_Ui_FloatingLicense.claimFloatingLicense(availableLicenseKey.getLicenseId(), licenseUserData);
			} catch (Exception e) 
			{
				floatingLicense = null;
				throwError(e, false);
			}
		}
		
		System.out.println("at end of request license, sending back licenseUserData with computername: "+licenseUserData.computerName+", and machine uuid: "+licenseUserData.machineUUID);

		//send back updated license
		return floatingLicense;
	}





	/**
	 * Finds the key by the id inside the floating license, marks it claimed and links it to the
	 * client. An exception returns null without refreshing the tables. An unknown id reports error
	 * 041 and also returns null.
	 */
	public static LicenseKey claimLicense(FloatingLicense floatingLicenseUserData, Client clientUser) 
	{
		
		LicenseKey licenseKey = licenseKeysTableModel.getLicenseKeyForId(floatingLicenseUserData.licenseForClient.licenseId);
		if(licenseKey!=null)
		{
			try 
			{

				licenseKey.claimLicense(floatingLicenseUserData);
				clientUser.setUsed(licenseKey);
				clientUser.setLastConnectedDate(new Date());
			} catch (Exception e) 
			{
				throwError(e, false);
				return null;
			}
			
			licenseKeysTableModel.fireTableDataChanged();
			updateLicensesTable();
			clientsTableModel.fireTableDataChanged();
			
			return licenseKey;
		}

		throwError(new Exception("Error 041 occured! Contact Industrial Cobotics."), false);

		return null;
		
	}
	
	/**
	 * Releases the key and clears the client's use. The tables are refreshed even when the release
	 * threw. A null key reports error 043.
	 */
	public static void releaseLicense(LicenseKey licenseKeyClaimed, Client clientUser)// NOTE: clientUser directly identifies the user that did the claim
	{
		
		
		if(licenseKeyClaimed!=null)
		{
			
			
			try 
			{
				licenseKeyClaimed.releaseLicense();
				clientUser.clearUsed();
				clientUser.setLastConnectedDate(new Date());
			} catch (Exception e) 
			{
				throwError(e, false);
			}
			
			licenseKeysTableModel.fireTableDataChanged();
			updateLicensesTable();
			clientsTableModel.fireTableDataChanged();
			
			
			
			return;
		}

		throwError(new Exception("Error 043 occured! Contact Industrial Cobotics."), false);
	}

	

	/**
	 * The helper returns two objects: index 0 is the bundle sent to the client, and index 1 is the
	 * data the key keeps. Index 1 is verified before the key and client change. If any step throws
	 * after the bundle exists, the commute is undone through releaseCommutedLicense before the
	 * error is shown, and null is returned instead of the bundle.
	 */
	public static CommutedLicense commuteLicense(LicenseKey licenseKeyClaimed, Client clientCommutor, Date commuteUntil)// NOTE: clientCommutor directly identifies the user that did the claim
	{
		String todo = "If requested amount of days is not valid for current claimed license, then give other license available license that has the allowed number of days. If no license available, then limit max days to validUntil of current claimed license. OR, see if other used license might be valid, then perhaps reclaim this license and give to commuter requester."
				+ "But then user of that new license will get popup that license connection lost => desired? Or have a setting in server where they can enable this feature";
		
		
		
		CommutedLicense commutedLicenseBundleForCLient = null;
		CommutedLicense commutedLicenseByData = null;
		try 
		{
			CommutedLicense[] commutedLicenses = ISee_Ui_FloatingLicense.commuteLicense(licenseKeyClaimed.getFloatingLicenseUserData().licenseForClient, commuteUntil);
			commutedLicenseBundleForCLient = commutedLicenses[0];
			commutedLicenseByData = commutedLicenses[1];
			
			ISee_Ui_FloatingLicense.verifyCommutedLicense(commutedLicenseByData.licenseForClient);// check if valid => if not, an exception is thrown
			
			
			licenseKeyClaimed.commuteLicense(commutedLicenseByData);
			clientCommutor.setCommuted(licenseKeyClaimed);
			clientCommutor.setLastConnectedDate(new Date());
		} catch (Exception e) 
		{	
			if(commutedLicenseBundleForCLient !=null)
			{
				releaseCommutedLicense(commutedLicenseBundleForCLient, clientCommutor);
				commutedLicenseBundleForCLient = null;
			}
			

			throwError(e, false);
		}
		
		licenseKeysTableModel.fireTableDataChanged();
		updateLicensesTable();
		clientsTableModel.fireTableDataChanged();
		
		return commutedLicenseBundleForCLient;
	}
	
	
	/**
	 * Gets the original license data back from the bundle and returns its id. It returns null when
	 * the data or id is null or empty. An id containing "error" returns the text after its first
	 * six characters, for example "error_ABC" gives "ABC", and no table changes. Otherwise the key
	 * releases the commute and the client's commuted state is cleared. An unknown id reports error
	 * 044 but the id is still returned.
	 */
	public static String releaseCommutedLicense(CommutedLicense commutedLicenseBundle, Client clientCommutor)
	{
		URIBuilderLicenseData originalLicenseData = ISee_Ui_FloatingLicense.releaseCommutedLicense(commutedLicenseBundle);
		
		String licenseIdReleased = null;
		
		if(originalLicenseData != null)
		{
			if(originalLicenseData.licenseId != null)
			{
				if(!originalLicenseData.licenseId.isEmpty())
				{
					licenseIdReleased = originalLicenseData.licenseId;
					if(originalLicenseData.licenseId.contains("error"))
					{
						String licenseIdError = originalLicenseData.licenseId.substring("error_".length());
						return licenseIdError;
					}
					
					LicenseKey licenseKey = licenseKeysTableModel.getLicenseKeyForId(originalLicenseData.licenseId);
					if(licenseKey!=null)
					{
						try 
						{

							licenseKey.releaseCommutedLicense(originalLicenseData);
							clientCommutor.clearCommuted();
							clientCommutor.setLastConnectedDate(new Date());
						} catch (Exception e) 
						{
							throwError(e, false);
						}
						
						licenseKeysTableModel.fireTableDataChanged();
						updateLicensesTable();
						clientsTableModel.fireTableDataChanged();
						
					}
					else
					{
						throwError(new Exception("Error 044 occured! Contact Industrial Cobotics."), false);
					}
				}
			}
		}
		return licenseIdReleased;
	}


	/**
	 * These models are null until the constructor has run; the view shares these same instances.
	 */
	public static LicenseKeysTableModel getLicenseKeysTableModel() 
	{
		return licenseKeysTableModel;
	}
	

	public static LicensesTableModel getLicenseTableModel() 
	{
		return licensesTableModel;
	}
	

	public static ClientsTableModel getClientsTableModel() 
	{
		return clientsTableModel;
	}

}
