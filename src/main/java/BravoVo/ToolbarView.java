/*
 * Builds the license server window's toolbar: a fixed server group (start, stop, settings), then a
 * separator, then three tab groups for license keys, licenses and clients, of which
 * setToolbarVisible keeps one shown. Each button forwards its mouse press to the matching method
 * of the contribution object passed to buildToolbar. Five buttons are kept in static fields so the
 * static setters can show, hide or enable them without an instance. Those setters and
 * setToolbarVisible only work after buildToolbar has run, because the fields stay null until then.
 */
package BravoVo;

import PririTix.ISee_Ui_LicenserServerView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * One instance owns the tab group references it builds. The static button fields are shared by all
 * instances, so they always refer to the buttons created by the most recent build on any instance.
 */
public class ToolbarView
{

	/**
	 * Kept as fields, unlike the server group, so setToolbarVisible can later switch between the
	 * three tab groups.
	 */
	private JToolBar licenseKeyToolbar;
	private JToolBar licensesToolbar;
	private JToolBar clientToolbar;
	/**
	 * Each build overwrites these static fields. The static setters below then act on the newest
	 * buttons, and any earlier build's buttons are no longer reachable through them.
	 */
	private static JButton buttonStartServer;
	private static JButton buttonStopServer;
	private static JButton buttonRequestDeactivateLicenseKey;
	private static JButton buttonRemoveLicenseKey;
	private static JButton buttonRemoveClient;
	/**
	 * Size of the 5x5 rigid areas placed on both sides of the separator.
	 */
	private Dimension spacingSize = new Dimension(5,5);
	/**
	 * Target size for icons in the server and license key groups. The client group scales to its
	 * own local 60x50 instead.
	 */
	private Dimension iconSize = new Dimension(40,35);

	/**
	 * Builds every group first and only then adds them to the outer toolbar, so an IOException
	 * from loading an icon leaves the outer toolbar untouched. Static buttons created before the
	 * failure stay assigned, though. All three tab groups are added visible, and only a later
	 * setToolbarVisible call narrows them to one.
	 */
	public void buildToolbar(JToolBar toolbar, ToolbarContribution toolbarContribution) throws IOException {
		toolbar.setFloatable(false);

		// Each group copies the outer toolbar's background so the nested toolbars blend into it.
		// This one is local because its visibility never changes.
		JToolBar licenseServerToolbar = new JToolBar();
		licenseServerToolbar.setBackground(toolbar.getBackground());
		buildLicenseServerToolbar(licenseServerToolbar, toolbarContribution);

		licenseKeyToolbar = new JToolBar();
		licenseKeyToolbar.setBackground(toolbar.getBackground());
		buildLicenseKeyToolbar(licenseKeyToolbar, toolbarContribution);

		licensesToolbar = new JToolBar();
		licensesToolbar.setBackground(toolbar.getBackground());
		buildLicenseToolbar(licensesToolbar, toolbarContribution);

		clientToolbar = new JToolBar();
		clientToolbar.setBackground(toolbar.getBackground());
		buildClientToolbar(clientToolbar, toolbarContribution);

		// Final order is server group, spacing, separator, spacing, then the three tab groups side
		// by side.
		toolbar.add(licenseServerToolbar);
		toolbar.add(createSpacing());
		toolbar.addSeparator();
		toolbar.add(createSpacing());
		toolbar.add(licenseKeyToolbar);
		toolbar.add(licensesToolbar);
		toolbar.add(clientToolbar);
	}

	/**
	 * Lays out start, stop and settings in one row with the "License server" caption centred
	 * below. The IOException comes from reading the icon resources.
	 */
	private void buildLicenseServerToolbar(JToolBar licenseServerToolbar, ToolbarContribution toolbarContribution) throws IOException {
		GroupLayout layout = new GroupLayout(licenseServerToolbar);
		licenseServerToolbar.setLayout(layout);
		licenseServerToolbar.setAlignmentY(1.0F);
		licenseServerToolbar.setFloatable(false);

		// Each icon is read as a class loader resource stream, turned into an icon and scaled to
		// iconSize (40x35).
		ImageIcon iconStartServer = IC_Image.ImageIconTools.getScaledImageIcon(IC_Image.ImageIconTools.getIcon(
				IC_File.FileTools.getResourceInputStream(
						ToolbarView.class.getClassLoader(), "Green play IC Style.png")), true,iconSize);

		ImageIcon iconStopServer = IC_Image.ImageIconTools.getScaledImageIcon(IC_Image.ImageIconTools.getIcon(
				IC_File.FileTools.getResourceInputStream(
						ToolbarView.class.getClassLoader(), "Red stop IC Style.png")), true,iconSize);

		ImageIcon iconServerSettings = IC_Image.ImageIconTools.getScaledImageIcon(IC_Image.ImageIconTools.getIcon(
				IC_File.FileTools.getResourceInputStream(
						ToolbarView.class.getClassLoader(), "settingIcon.png")), true,iconSize);

		// Start begins visible and Stop begins hidden. GroupLayout by default gives no space to
		// invisible components, so toggling the two with the static setters swaps them in the same
		// place in the row.
		buttonStartServer = new JButton();
		buttonStartServer.setIcon(iconStartServer);
		buttonStartServer.setAlignmentY(0.5F);
		buttonStartServer.setBackground(licenseServerToolbar.getBackground());
		buttonStartServer.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonStartServer.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonStartServer.setIconTextGap(4);
		buttonStartServer.setText("Start");
		buttonStartServer.setToolTipText("Start license server");
		buttonStartServer.setFocusable(false);
		buttonStartServer.setVisible(true);
		// Pinning the maximum size to the preferred size stops GroupLayout from stretching the
		// button to fill extra width.
		buttonStartServer.setMaximumSize(buttonStartServer.getPreferredSize());
		// A mousePressed listener fires on press of any mouse button, before release, even if the
		// pointer leaves the button before release. Keyboard activation does not trigger it, and
		// the button is not focusable anyway.
		buttonStartServer.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toolbarContribution.startServerButtonPressed();
			}	
		});

		buttonStopServer = new JButton();
		buttonStopServer.setAlignmentY(0.5F);
		buttonStopServer.setIcon(iconStopServer);
		buttonStopServer.setBackground(licenseServerToolbar.getBackground());
		buttonStopServer.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonStopServer.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonStopServer.setIconTextGap(4);
		buttonStopServer.setText("Stop");
		buttonStopServer.setToolTipText("Stop license server");
		buttonStopServer.setFocusable(false);
		// Hidden at start, so the first view shows only Start until a setter changes it.
		buttonStopServer.setVisible(false);
		buttonStopServer.setMaximumSize(buttonStopServer.getPreferredSize());
		buttonStopServer.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toolbarContribution.stopServerButtonPressed();
			}	
		});
		
		// Settings stays a local variable, since nothing outside this method changes it.
		JButton buttonServerSettings = new JButton();
		buttonServerSettings.setAlignmentY(0.5F);
		buttonServerSettings.setIcon(iconServerSettings);
		buttonServerSettings.setBackground(licenseServerToolbar.getBackground());
		buttonServerSettings.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonServerSettings.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonServerSettings.setIconTextGap(4);
		buttonServerSettings.setText("Settings");
		buttonServerSettings.setToolTipText("License server settings");
		buttonServerSettings.setFocusable(false);
		buttonServerSettings.setVisible(true);
		buttonServerSettings.setMaximumSize(buttonServerSettings.getPreferredSize());
		buttonServerSettings.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toolbarContribution.serverSettingsButtonPressed();
			}	
		});

		// A non-editable text area serves as the group caption. Fixing its minimum and maximum to
		// the preferred size keeps the layout from resizing it.
		JTextArea licenseServerText = new JTextArea();
		licenseServerText.setText("License server");
		licenseServerText.setAlignmentX(0.5F);
		licenseServerText.setEditable(false);
		licenseServerText.setMinimumSize(licenseServerText.getPreferredSize());
		licenseServerText.setMaximumSize(licenseServerText.getPreferredSize());
		
		// Drops only these local references. The buttons keep their own reference to the icon they
		// were given.
		iconStartServer = null;
		iconStopServer = null;
		iconServerSettings = null;

		// The sequential button row and the caption sit in one centred parallel group, so the
		// caption is centred under the row. Each gap is at least 1, prefers 2 and grows to at most
		// 5 pixels.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
				.addGroup(layout.createSequentialGroup()
						.addGap(1,2,5)
						.addComponent(buttonStartServer)
						.addComponent(buttonStopServer)
						.addGap(1,2,5)
						.addComponent(buttonServerSettings)
						.addGap(1, 2, 5))
						.addComponent(licenseServerText)
				);

		// Vertically, the buttons share one centred row and the caption comes after it, below the
		// buttons.
		layout.setVerticalGroup(
				layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
						.addComponent(buttonStartServer)
						.addComponent(buttonStopServer)
						.addComponent(buttonServerSettings))
				.addComponent(licenseServerText)
				);
		// Called after both layout groups are set, because the preferred size is computed from
		// them. This keeps the group from shrinking below its content when the outer toolbar is
		// narrow.
		licenseServerToolbar.setMinimumSize(licenseServerToolbar.getPreferredSize());
	}

	/**
	 * Same pattern for the license key tab: five buttons in one row over a "License key" caption.
	 * Request deactivate and Remove start hidden and are static so outside code can reveal them.
	 * Request new, Add and Deactivate stay visible and local.
	 */
	private void buildLicenseKeyToolbar(JToolBar licenseKeyToolbar, ToolbarContribution toolbarContribution) throws IOException {
		GroupLayout layout = new GroupLayout(licenseKeyToolbar);
		licenseKeyToolbar.setLayout(layout);
		licenseKeyToolbar.setAlignmentY(1.0F);
		licenseKeyToolbar.setFloatable(false);

		// Five icons, each loaded and scaled to iconSize the same way as in the server group.
		ImageIcon iconRequestLicenseKey = IC_Image.ImageIconTools.getScaledImageIcon(IC_Image.ImageIconTools.getIcon(
				IC_File.FileTools.getResourceInputStream(
						ToolbarView.class.getClassLoader(), "addRequestLicenseKey.png")), true,iconSize);
		ImageIcon iconAddLicenseKey = IC_Image.ImageIconTools.getScaledImageIcon(IC_Image.ImageIconTools.getIcon(
				IC_File.FileTools.getResourceInputStream(
						ToolbarView.class.getClassLoader(), "addLicenseKey.png")), true,iconSize);
		ImageIcon iconRequestDeactivateLicenseKey = IC_Image.ImageIconTools.getScaledImageIcon(IC_Image.ImageIconTools.getIcon(
				IC_File.FileTools.getResourceInputStream(
						ToolbarView.class.getClassLoader(), "deactivateRequestLicenseKey.png")), true,iconSize);
		ImageIcon iconDeactivateLicenseKey = IC_Image.ImageIconTools.getScaledImageIcon(IC_Image.ImageIconTools.getIcon(
				IC_File.FileTools.getResourceInputStream(
						ToolbarView.class.getClassLoader(), "deactivateLicenseKey.png")), true,iconSize);
		ImageIcon iconRemoveLicenseKey = IC_Image.ImageIconTools.getScaledImageIcon(IC_Image.ImageIconTools.getIcon(
				IC_File.FileTools.getResourceInputStream(
						ToolbarView.class.getClassLoader(), "removeLicenseKey.png")), true,iconSize);

		JButton buttonRequestLicenseKey = new JButton();
		buttonRequestLicenseKey.setAlignmentY(0.5F);
		buttonRequestLicenseKey.setIcon(iconRequestLicenseKey);
		buttonRequestLicenseKey.setBackground(licenseKeyToolbar.getBackground());
		buttonRequestLicenseKey.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonRequestLicenseKey.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonRequestLicenseKey.setIconTextGap(4);
		buttonRequestLicenseKey.setText("Request new");
		buttonRequestLicenseKey.setToolTipText("Request new license");
		buttonRequestLicenseKey.setFocusable(false);
		buttonRequestLicenseKey.setMaximumSize(buttonRequestLicenseKey.getPreferredSize());
		buttonRequestLicenseKey.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toolbarContribution.requestLicenseKeyButtonPressed();
			}	
		});

		JButton buttonAddLicenseKey = new JButton();
		buttonAddLicenseKey.setAlignmentY(0.5F);
		buttonAddLicenseKey.setIcon(iconAddLicenseKey);
		buttonAddLicenseKey.setBackground(licenseKeyToolbar.getBackground());
		buttonAddLicenseKey.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonAddLicenseKey.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonAddLicenseKey.setIconTextGap(4);
		buttonAddLicenseKey.setText("Add");
		buttonAddLicenseKey.setToolTipText("Add license");
		buttonAddLicenseKey.setFocusable(false);
		buttonAddLicenseKey.setMaximumSize(buttonAddLicenseKey.getPreferredSize());
		buttonAddLicenseKey.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toolbarContribution.addLicenseKeyButtonPressed();
			}	
		});

		buttonRequestDeactivateLicenseKey = new JButton();
		buttonRequestDeactivateLicenseKey.setAlignmentY(0.5F);
		buttonRequestDeactivateLicenseKey.setIcon(iconRequestDeactivateLicenseKey);
		buttonRequestDeactivateLicenseKey.setBackground(licenseKeyToolbar.getBackground());
		buttonRequestDeactivateLicenseKey.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonRequestDeactivateLicenseKey.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonRequestDeactivateLicenseKey.setIconTextGap(4);
		buttonRequestDeactivateLicenseKey.setText("Request deactivate");
		buttonRequestDeactivateLicenseKey.setToolTipText("Request deactivate license key");
		buttonRequestDeactivateLicenseKey.setFocusable(false);
		buttonRequestDeactivateLicenseKey.setMaximumSize(buttonRequestDeactivateLicenseKey.getPreferredSize());
		// Hidden until outside code calls setButtonRequestDeactivateLicenseVisible(true).
		buttonRequestDeactivateLicenseKey.setVisible(false);
		buttonRequestDeactivateLicenseKey.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toolbarContribution.requestDeactivateLicenseKeyButtonPressed();
			}	
		});

		JButton buttonDeactivateLicenseKey = new JButton();
		buttonDeactivateLicenseKey.setAlignmentY(0.5F);
		buttonDeactivateLicenseKey.setIcon(iconDeactivateLicenseKey);
		buttonDeactivateLicenseKey.setBackground(licenseKeyToolbar.getBackground());
		buttonDeactivateLicenseKey.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonDeactivateLicenseKey.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonDeactivateLicenseKey.setIconTextGap(4);
		buttonDeactivateLicenseKey.setText("Deactivate");
		buttonDeactivateLicenseKey.setToolTipText("Deactivate license key");
		buttonDeactivateLicenseKey.setFocusable(false);
		buttonDeactivateLicenseKey.setMaximumSize(buttonDeactivateLicenseKey.getPreferredSize());
		buttonDeactivateLicenseKey.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toolbarContribution.deactivateLicenseKeyButtonPressed();
			}	
		});
		
		buttonRemoveLicenseKey = new JButton();
		buttonRemoveLicenseKey.setAlignmentY(0.5F);
		buttonRemoveLicenseKey.setIcon(iconRemoveLicenseKey);
		buttonRemoveLicenseKey.setBackground(licenseKeyToolbar.getBackground());
		buttonRemoveLicenseKey.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonRemoveLicenseKey.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonRemoveLicenseKey.setIconTextGap(4);
		buttonRemoveLicenseKey.setText("Remove");
		buttonRemoveLicenseKey.setToolTipText("Remove license key");
		buttonRemoveLicenseKey.setFocusable(false);
		buttonRemoveLicenseKey.setMaximumSize(buttonRemoveLicenseKey.getPreferredSize());
		// Hidden until outside code calls setButtonRemoveLicenseVisible(true).
		buttonRemoveLicenseKey.setVisible(false);
		buttonRemoveLicenseKey.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toolbarContribution.removeLicenseKeyButtonPressed();
			}	
		});

		JTextArea licenseKeyText = new JTextArea();
		licenseKeyText.setText("License key");
		licenseKeyText.setAlignmentX(0.5F);
		licenseKeyText.setEditable(false);
		licenseKeyText.setMinimumSize(licenseKeyText.getPreferredSize());
		licenseKeyText.setMaximumSize(licenseKeyText.getPreferredSize());

		// Gaps sit between every pair of buttons and at both ends of the row. The caption is
		// centred under the whole row.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
				.addGroup(layout.createSequentialGroup()
						.addGap(1,2,5)
						.addComponent(buttonRequestLicenseKey)
						.addGap(1,2,5)
						.addComponent(buttonAddLicenseKey)
						.addGap(1,2,5)
						.addComponent(buttonRequestDeactivateLicenseKey)
						.addGap(1,2,5)
						.addComponent(buttonDeactivateLicenseKey)
						.addGap(1,2,5)
						.addComponent(buttonRemoveLicenseKey)
						.addGap(1, 2, 5))
						.addComponent(licenseKeyText)
				);

		// Every component added to the horizontal groups must also appear here, or GroupLayout
		// rejects the layout when it is laid out.
		layout.setVerticalGroup(
				layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
						.addComponent(buttonRequestLicenseKey)
						.addComponent(buttonAddLicenseKey)
						.addComponent(buttonRequestDeactivateLicenseKey)
						.addComponent(buttonDeactivateLicenseKey)
						.addComponent(buttonRemoveLicenseKey))
				.addComponent(licenseKeyText)
				);
		licenseKeyToolbar.setMinimumSize(licenseKeyToolbar.getPreferredSize());
	}

	/**
	 * Gives the Licenses tab group its layout, alignment and non-floating setting. It adds no
	 * components and loads no icons, so unlike the other builders it declares no IOException.
	 */
	private void buildLicenseToolbar(JToolBar licenseToolbar, ToolbarContribution toolbarContribution) {
		GroupLayout layout = new GroupLayout(licenseToolbar);
		licenseToolbar.setLayout(layout);
		licenseToolbar.setAlignmentY(1.0F);
		licenseToolbar.setFloatable(false);
		licenseToolbar.setMinimumSize(licenseToolbar.getPreferredSize());
	}

	/**
	 * Client tab group with Add and Remove over a "Client" caption. Remove starts hidden, and
	 * outside code can also disable it through the static setters.
	 */
	private void buildClientToolbar(JToolBar clientToolbar, ToolbarContribution toolbarContribution) throws IOException {
		GroupLayout layout = new GroupLayout(clientToolbar);
		clientToolbar.setLayout(layout);
		clientToolbar.setAlignmentY(1.0F);
		clientToolbar.setFloatable(false);
		// This local shadows the iconSize field, so the client icons come out at 60x50 rather than
		// 40x35.
		Dimension iconSize = new Dimension(60,50);

		ImageIcon iconAddClientLaptop = IC_Image.ImageIconTools.getScaledImageIcon(IC_Image.ImageIconTools.getIcon(
				IC_File.FileTools.getResourceInputStream(
						ToolbarView.class.getClassLoader(), "addClientLaptop.png")), true,iconSize);
		ImageIcon iconRemoveClientLaptop = IC_Image.ImageIconTools.getScaledImageIcon(IC_Image.ImageIconTools.getIcon(
				IC_File.FileTools.getResourceInputStream(
						ToolbarView.class.getClassLoader(), "removeClientLaptop.png")), true,iconSize);
		
		JButton buttonAddClient = new JButton();
		buttonAddClient.setAlignmentY(0.5F);
		buttonAddClient.setIcon(iconAddClientLaptop);
		buttonAddClient.setBackground(clientToolbar.getBackground());
		buttonAddClient.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonAddClient.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonAddClient.setIconTextGap(4);
		buttonAddClient.setText("Add");
		buttonAddClient.setToolTipText("Add client");
		buttonAddClient.setFocusable(false);
		buttonAddClient.setMaximumSize(buttonAddClient.getPreferredSize());
		buttonAddClient.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toolbarContribution.addClientButtonPressed();
			}	
		});
		
		// Stored statically so setButtonRemoveClientVisible and setButtonRemoveClientenabled can
		// change it after the build.
		buttonRemoveClient = new JButton();
		buttonRemoveClient.setAlignmentY(0.5F);
		buttonRemoveClient.setIcon(iconRemoveClientLaptop);
		buttonRemoveClient.setBackground(clientToolbar.getBackground());
		buttonRemoveClient.setHorizontalTextPosition(SwingConstants.CENTER);
		buttonRemoveClient.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonRemoveClient.setIconTextGap(4);
		buttonRemoveClient.setText("Remove");
		buttonRemoveClient.setToolTipText("Remove client");
		buttonRemoveClient.setFocusable(false);
		buttonRemoveClient.setVisible(false);
		buttonRemoveClient.setMaximumSize(buttonRemoveClient.getPreferredSize());
		buttonRemoveClient.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				toolbarContribution.removeClientButtonPressed();
			}	
		});

		JTextArea clientText = new JTextArea();
		clientText.setText("Client");
		clientText.setAlignmentX(0.5F);
		clientText.setEditable(false);
		clientText.setMinimumSize(clientText.getPreferredSize());
		clientText.setMaximumSize(clientText.getPreferredSize());

		// The caption is centred under the Add and Remove row, with 1 to 5 pixel gaps around each
		// button.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
				.addGroup(layout.createSequentialGroup()
						.addGap(1,2,5)
						.addComponent(buttonAddClient)
						.addGap(1,2,5)
						.addComponent(buttonRemoveClient)
						.addGap(1,2,5))
						.addComponent(clientText)
				);

		layout.setVerticalGroup(
				layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
						.addComponent(buttonAddClient)
						.addComponent(buttonRemoveClient))
				.addComponent(clientText)
				);
	}

	/**
	 * Creates a new rigid area on every call, because a Swing component can have only one parent.
	 * Reusing one instance would move it from the first spot to the second.
	 */
	private Component createSpacing() {
		return Box.createRigidArea(spacingSize);
	}
	
	/**
	 * Static setters act on the button from the last build. They throw NullPointerException if no
	 * build has run yet.
	 */
	public static void setButtonStartServerVisible(boolean bVisible) {
		buttonStartServer.setVisible(bVisible);
	}

	/**
	 * Usually toggled together with Start, since both share one place in the row when only one is
	 * visible.
	 */
	public static void setButtonStopServerVisible(boolean bVisible) {
		buttonStopServer.setVisible(bVisible);
	}

	public static void setButtonRequestDeactivateLicenseVisible(boolean bVisible) {
		buttonRequestDeactivateLicenseKey.setVisible(bVisible);
	}
	
	/**
	 * Shows or hides the Remove button in the license key group.
	 */
	public static void setButtonRemoveLicenseVisible(boolean bVisible) {
		buttonRemoveLicenseKey.setVisible(bVisible);
	}
	
	public static void setButtonRemoveClientVisible(boolean bVisible) {
		buttonRemoveClient.setVisible(bVisible);
	}
	
	/**
	 * Greys out Remove client while leaving it in place, unlike the visibility setter, which frees
	 * its space in the row.
	 */
	public static void setButtonRemoveClientenabled(boolean bEnabled) {
		buttonRemoveClient.setEnabled(bEnabled);
	}

	/**
	 * Shows only the group for the given tab and hides the other two. A constant with no case here
	 * leaves visibility unchanged. A null argument throws NullPointerException on the switch, and
	 * so do these fields if this instance never ran buildToolbar.
	 */
	public void setToolbarVisible(ISee_Ui_LicenserServerView.TabNames toolbarTabVisible) {
		switch (toolbarTabVisible) {
			// License keys tab: only the license key group stays visible.
			case SyroTro:
				licenseKeyToolbar.setVisible(true);
				licensesToolbar.setVisible(false);
				clientToolbar.setVisible(false);
				break;
			// Licenses tab: only the licenses group stays visible, and it holds no buttons.
			case Licenses:
				licenseKeyToolbar.setVisible(false);
				licensesToolbar.setVisible(true);
				clientToolbar.setVisible(false);
				break;
			// Clients tab: only the client group stays visible.
			case Clients:
				licenseKeyToolbar.setVisible(false);
				licensesToolbar.setVisible(false);
				clientToolbar.setVisible(true);
				break;
		}
	}
}
