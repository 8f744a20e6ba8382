/*
 * Collects login data into AppxMain's static host, port, user, pass and path fields, then asks the
 * AppxMain instance to connect. The constructor builds one of two forms, prefilled from those
 * statics except the password, and shows itself: a single pathname row for mode "local", or host,
 * port, user and password rows. OK or Enter runs login, which writes the statics and calls
 * main.connect. On success the dialog closes; on failure it stays open with main's status text so
 * the user can retry. Cancel or the close box disposes it and, with no applet, ends the JVM.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Login dialog, shown when the user or the password is missing. In local mode it asks only for
 * the pathname of the command to run.
 */
public class UserDialog extends JDialog {
    private AppxMain main;
    private boolean local;
    private JTextField host = new JTextField(20);
    private JTextField port = new JTextField(20);
    private JTextField user = new JTextField(20);
    private JPasswordField password = new JPasswordField(20);
    private JTextField pathname = new JTextField(20);
    private JLabel status = new JLabel(" ");

    public UserDialog(AppxMain main, String look, String mode) {
        super((Frame) null, "APPX Login");
        this.main = main;
        // Any mode other than exactly "local", null included, gives the remote form.
        local = "local".equals(mode);

        host.setName("host");
        port.setName("port");
        user.setName("user");
        password.setName("password");
        pathname.setName("pathname");
        status.setName("status");

        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        if (local) {
            pathname.setText(AppxMain.path);
            fields.add(new JLabel("Pathname"));
            fields.add(pathname);
        } else {
            host.setText(AppxMain.host);
            // Port 0 is shown as an empty box rather than "0".
            port.setText(AppxMain.port == 0 ? "" : String.valueOf(AppxMain.port));
            user.setText(AppxMain.user);
            fields.add(new JLabel("Host"));
            fields.add(host);
            fields.add(new JLabel("Port"));
            fields.add(port);
            fields.add(new JLabel("User"));
            fields.add(user);
            fields.add(new JLabel("Password"));
            fields.add(password);
        }

        JButton ok = new JButton("OK");
        ok.setName("ok");
        ok.addActionListener(e -> login());
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> cancel());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(status, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter anywhere in the dialog presses OK.
        getRootPane().setDefaultButton(ok);

        // The close box does nothing by itself and the listener below routes it to cancel(), so a
        // standalone client does not keep running with no window.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        pack();
        setLocationRelativeTo(null);
        // The dialog is not modal, so the constructor returns while it is still on screen.
        setVisible(true);
    }

    /**
     * Shows login progress.
     */
    public void updateStat(String text) {
        status.setText(text);
    }

    /**
     * Standalone, there is nothing to run without a login, so the client exits.
     */
    private void cancel() {
        dispose();
        if (AppxMain.applet == null) {
            System.exit(0);
        }
    }

    private void login() {
        if (local) {
            AppxMain.path = pathname.getText();
            // In local mode the pathname also serves as the user, and the host and password get
            // fixed values.
            AppxMain.user = AppxMain.path;
            AppxMain.host = "invoke";
            AppxMain.pass = "any";
        } else {
            AppxMain.host = host.getText();
            try {
                // Blank or non-numeric text leaves port 0, the same value the form shows as empty.
                AppxMain.port = Integer.parseInt(port.getText().trim());
            } catch (NumberFormatException e) {
                AppxMain.port = 0;
            }
            AppxMain.user = user.getText();
            AppxMain.pass = new String(password.getPassword());
        }
        // On failure the fields keep what was typed, so only the wrong one needs changing.
        if (main.connect(this)) {
            dispose();
        } else {
            status.setText(main.getStatusText());
        }
    }
}
