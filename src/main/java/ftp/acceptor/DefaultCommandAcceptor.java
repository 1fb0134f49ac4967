/*
 * Handles each FTP command for one control connection by reading and updating the shared
 * ConnectionStatus in con and answering with a numbered reply through sendReply. A session starts
 * with connected, which makes a fresh status, then user and pass, which check the stored ID and
 * password against the user file or the root account from FTPConfig. Path commands map client
 * paths to files below the FTP root joined with the user's base directory, and mkd, rmd, rnfr and
 * rnto check the result with isWithinUserBase before touching the disk. List, retr and stor set
 * the receive flag and command argument in con, give aliveDataConnection a List, Retr or Stor
 * function, send a 150 reply and then call dataTransfer.
 */
package ftp.acceptor;

import ftp.FTPConfig;
import ftp.exception.FTPException;
import ftp.function.List;
import ftp.function.Retr;
import ftp.function.Stor;
import ftp.status.ConnectionStatus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import usr.Users;
import usr.UsersOperator;

/**
 * <p>This class extends {@link CommandAcceptor}</p>
 * <p>It is the <em>default</em> implementation of the FTP command handlers.</p>
 */
public class DefaultCommandAcceptor extends CommandAcceptor {

    /** Constructor */
    public DefaultCommandAcceptor() {
    }

    /**
     * Constructor
     * @param serverCommand The <tt>BufferedWriter</tt> to forward output to server command message info.
     */
    public DefaultCommandAcceptor(BufferedWriter serverCommand) {
        // The writer is handed to the superclass, which owns reply output.
        super(serverCommand);
    }

    /**
     * <p>Authorize current user</p>
     * @return If user's ID and Password are correct, return <em>true</em>.Otherwise, return <em>false</em>.
     * @throws FTPException if the user file can not be loaded or checked.
     */
    public boolean auth() throws FTPException {
        // Starts as null so the finally block releases the user set only when load succeeded.
        Users users = null;
        try {
            users = UsersOperator.load(new File(FTPConfig.getInstance().getUsrXmlFile()), true);
            // Regular users are checked first, so credentials matching both a listed user and the
            // root account log in as non-root.
            if (UsersOperator.getUser(users, con.getID(), con.getPasswd()) != null) {
                con.setRoot(false);
                con.setLoggedIn(true);
                return true;
            }
            // Reached only when no listed user matched; compares against the root ID and password
            // held in FTPConfig.
            if (FTPConfig.getInstance().getRootID().equals(con.getID())
                    && FTPConfig.getInstance().getRootPasswd().equals(con.getPasswd())) {
                con.setLoggedIn(true);
                con.setRoot(true);
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any failure, including a failed load, becomes an FTPException, and the finally block
            // still runs.
            throw new FTPException(e);
        } finally {
            if (users != null) {
                UsersOperator.release(users);
            }
        }
    }

    /**
     * <p>Check that a file resolves to a location within the current user's base directory.</p>
     * @param target The file to check.
     * @return <em>true</em> if the file lies within the user's base directory.
     */
    private boolean isWithinUserBase(File target) {
        // The base is the FTP root string with the user's base directory appended, the same prefix
        // the path commands use.
        File base = new File(new StringBuffer(String.valueOf(FTPConfig.getInstance().getFtpRoot()))
                .append(user.getBaseDir()).toString(), "");
        try {
            // Canonical paths resolve ".." and links, so a base of /srv/ftp/alice and a target
            // /srv/ftp/alice/../bob compare as /srv/ftp/alice and /srv/ftp/bob, which is rejected.
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator stops sibling names from matching: with base /srv/ftp/alice
            // the prefix is /srv/ftp/alice/, so /srv/ftp/alice2/x fails while /srv/ftp/alice/x
            // passes.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            // When a path cannot be resolved, the target is treated as outside the base.
            return false;
        }
    }

    /*-------------------------------------------------------- Not implemented ---------------------------------------------------------*/

    public void acct(String arg) throws FTPException {
        // 202 marks the command as unnecessary here, while 502 and 504 below mark a command or an
        // argument as unsupported.
        sendReply("202 Command not implemented, superfluous at this site.");
    }

    public void allo(String arg) throws FTPException {
        sendReply("504 Command not implemented for that parameter.");
    }

    public void appe(String arg) throws FTPException {
        sendReply("502 Command not implemented.");
    }

    public void rein(String arg) throws FTPException {
        sendReply("502 Command not implemented.");
    }

    public void rest(String arg) throws FTPException {
        sendReply("502 Command not implemented.");
    }

    public void stru(String arg) throws FTPException {
        sendReply("504 Command not implemented for that parameter.");
    }

    public void help(String arg) throws FTPException {
        sendReply("502 Command not implemented.");
    }

    public void mode(String arg) throws FTPException {
        sendReply("504 Command not implemented for that parameter.");
    }

    public void site(String arg) throws FTPException {
        sendReply("502 Command not implemented.");
    }

    public void smnt(String arg) throws FTPException {
        sendReply("202 Command not implemented, superfluous at this site.");
    }

    public void stat(String arg) throws FTPException {
        sendReply("502 Command not implemented.");
    }

    public void stou(String arg) throws FTPException {
        sendReply("502 Command not implemented.");
    }

    public void syst(String arg) throws FTPException {
        sendReply("502 Command not implemented.");
    }

    /* -------------------------------------- Implement ---------------------------------- */

    public void abor(String arg) throws FTPException {
        // Interrupts any existing data connection thread, whether or not it is still running, and
        // always replies 226.
        if (aliveDataConnection != null) {
            aliveDataConnection.interrupt();
        }
        sendReply("226 .");
    }

    public void cdup(String arg) throws FTPException {
        // The 250 reply is sent whatever checkDir returns.
        checkDir("..", true);
        sendReply("250 CDUP command successful.");
    }

    public void connected(String arg) throws FTPException {
        // Replacing con drops every earlier per-connection value, such as ID, login flags, current
        // directory and transfer type.
        con = new ConnectionStatus();
        sendReply("220 FTP server ready.");
    }

    public void cwd(String arg) throws FTPException {
        // A null from checkDir means the directory could not be resolved, which gives a 550 reply.
        if (checkDir(arg, true) != null) {
            sendReply("250 CWD command successful.");
        } else {
            sendReply(new StringBuffer("550 '").append(arg).append("' No such directory").toString());
        }
    }

    public void dele(String arg) throws FTPException {
        File deleFile = checkDir(arg, false);
        if (deleFile != null) {
            // File.delete gives only a boolean, so every failure to delete an existing target is
            // reported as permission denied.
            if (deleFile.delete()) {
                sendReply("250 DELE command successful.");
            } else {
                sendReply("550 Permission denied");
            }
        } else {
            sendReply(new StringBuffer("550 '").append(arg).append("' Not such file").toString());
        }
    }

    public void list(String arg) throws FTPException {
        // List output flows to the client, so the receive flag is cleared before the transfer
        // starts.
        con.setReceive(false);
        String path = "";
        if (arg != null && arg.length() > 0) {
            // Tokens starting with "-" are treated as options and skipped; for "-l docs" only docs
            // is resolved.
            String[] inCmd = arg.split(" ");
            if (inCmd.length == 1) {
                if (!(inCmd[0].startsWith("-"))) {
                    File tmp = null;
                    if ((tmp = checkDir(inCmd[0], false)) != null) {
                        path = tmp.getPath();
                    } else {
                        path = null;
                    }
                }
            } else if (inCmd.length > 1) {
                // Only the first two tokens are examined and the later non-option token wins, so
                // "a b" lists b, or fails if b does not resolve.
                for (int i = 0; i < 2; i++) {
                    if (!(inCmd[i].startsWith("-"))) {
                        File tmp = null;
                        if ((tmp = checkDir(inCmd[i], false)) != null) {
                            path = tmp.getPath();
                        } else {
                            path = null;
                        }
                    }
                }
            }
            // Null means a named path did not resolve.
            if (path == null) {
                sendReply("550 No such directory");
                // In passive mode the client socket is closed here because no transfer will
                // follow.
                if (con.isPassive()) {
                    try {
                        con.getClientPASVSocket().close();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            // Still empty when only options were given, so the current directory is listed, as
            // with no argument.
            if (path.equals("")) {
                path = new StringBuffer(String.valueOf(FTPConfig.getInstance().getFtpRoot()))
                        .append(user.getBaseDir()).append(con.getCurrentDir()).toString();
            }

        } else {
            path = new StringBuffer(String.valueOf(FTPConfig.getInstance().getFtpRoot())).append(user.getBaseDir())
                    .append(con.getCurrentDir()).toString();
        }
        sendReply("150 Opening ASCII mode data connection for file list.");
        // The resolved path reaches the List function through con rather than as an argument.
        con.setCmdArg(path);
        aliveDataConnection.setFunction(new List(user, con));
        dataTransfer();
    }

    public void nlst(String arg) throws FTPException {
        list(arg);
    }

    public void mkd(String arg) throws FTPException {
        File mkDir;
        // An argument starting with "/" is resolved from the user's base; otherwise the current
        // directory and a "/" go in between, so base /srv/ftp/alice, current dir /pub and arg new
        // give /srv/ftp/alice/pub/new.
        if (arg.startsWith("/")) {
            mkDir = new File(new StringBuffer(String.valueOf(FTPConfig.getInstance().getFtpRoot()))
                    .append(user.getBaseDir()).toString(), arg);
        } else {
            mkDir = new File(new StringBuffer(String.valueOf(FTPConfig.getInstance().getFtpRoot()))
                    .append(user.getBaseDir()).toString(), new StringBuffer(String.valueOf(con.getCurrentDir()))
                    .append("/").append(arg).toString());

        }
        // Containment is checked before existence, so a path outside the base gets permission
        // denied rather than "File exists".
        if (!isWithinUserBase(mkDir)) {
            sendReply("550 Permission denied");
            return;
        }
        if (mkDir.exists()) {
            sendReply(new StringBuffer("550 '").append(arg).append("' - File exists.").toString());
            return;
        }
        // mkdirs also creates missing parent directories.
        if (mkDir.mkdirs()) {
            sendReply(new StringBuffer("257 '").append(arg).append("' - Directory successfully created.")
                    .toString());
        } else {
            sendReply("550 Permission denied");
        }

    }

    public void xmkd(String arg) throws FTPException {
        mkd(arg);
    }

    public void noop(String arg) throws FTPException {
        sendReply("200 .");
    }

    public void pass(String arg) throws FTPException {
        // The password is stored before auth, which reads both it and the ID saved earlier by
        // user.
        con.setPasswd(arg);
        if (auth()) {
            sendReply(new StringBuffer("230 User ").append(con.getID()).append(" logged in.  Access restrictions apply.")
                    .toString());
        } else {
            sendReply("530 Login incorrect.");
        }
    }

    public void pasv(String arg) throws FTPException {
        // The passive flag is set before the data connection is created and its reply sent; port
        // clears it the same way.
        con.setPassive(true);
        sendReply(createDataConnection(arg));
    }

    public void port(String arg) throws FTPException {
        con.setPassive(false);
        sendReply(createDataConnection(arg));
    }

    public void pwd(String arg) throws FTPException {
        sendReply(new StringBuffer("257 \"").append(con.getCurrentDir()).append("\" is current directory.").toString());
    }

    public void xpwd(String arg) throws FTPException {
        pwd(arg);
    }

    public void quit(String arg) throws FTPException {
        // Unlike abor, this interrupts only a data connection thread that is still alive.
        if (aliveDataConnection != null && aliveDataConnection.isAlive()) {
            aliveDataConnection.interrupt();
        }
        sendReply("221 Bye.");
    }

    public void retr(String arg) throws FTPException {
        con.setReceive(false);
        // A null result means the file could not be resolved, which gives a 550 reply.
        File getFile = checkDir(arg, false);
        if (getFile != null) {
            // Only the reply text depends on the type; the resolved path is passed to Retr through
            // con.
            if (con.getType() == ASCII_TYPE) {
                sendReply(new StringBuffer("150 Opening ASCII mode data connection for ").append(arg).append(".")
                        .toString());
            } else {
                sendReply(new StringBuffer("150 Opening BYNARY mode data connection for ").append(arg).append(".")
                        .toString());
            }
            con.setCmdArg(getFile.getPath());
            aliveDataConnection.setFunction(new Retr(user, con));
            dataTransfer();
        } else {
            sendReply(new StringBuffer("550 '").append(arg).append("' Not such file").toString());
            // Closes the waiting passive socket because no transfer follows the 550 reply.
            if (con.isPassive()) {
                try {
                    con.getClientPASVSocket().close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void rmd(String arg) throws FTPException {
        File rmDir;
        // Path is built as in mkd: absolute arguments from the user's base, relative ones from the
        // current directory.
        if (arg.startsWith("/")) {
            rmDir = new File(new StringBuffer(String.valueOf(FTPConfig.getInstance().getFtpRoot()))
                    .append(user.getBaseDir()).toString(), arg);
        } else {
            rmDir = new File(new StringBuffer(String.valueOf(FTPConfig.getInstance().getFtpRoot()))
                    .append(user.getBaseDir()).toString(), new StringBuffer(String.valueOf(con.getCurrentDir()))
                    .append("/").append(arg).toString());

        }
        if (!isWithinUserBase(rmDir)) {
            sendReply("550 Permission denied");
        } else if (!rmDir.exists()) {
            sendReply(new StringBuffer("550 '").append(arg).append("' Not deleted directory").toString());
        } else if (rmDir.delete()) {
            sendReply("250 RMD command successful.");
        } else {
            sendReply("550 Permission denied");
        }
    }

    public void xrmd(String arg) throws FTPException {
        rmd(arg);
    }

    public void rnfr(String arg) throws FTPException {
        // An absolute argument drops the current directory from the path.
        File reNameFile = new File(new StringBuffer(String.valueOf(FTPConfig.getInstance().getFtpRoot()))
                .append(user.getBaseDir()).toString(), new StringBuffer(String.valueOf(arg.startsWith("/") ? "" : con.getCurrentDir()))
                .append("/").append(arg).toString());
        if (isWithinUserBase(reNameFile) && reNameFile.exists()) {
            // The source is kept in con until a later rnto uses it.
            con.setRnfrFile(reNameFile);
            sendReply("350 File or directory exists, ready for destination name.");
        } else {
            sendReply(new StringBuffer("500 '").append(arg).append("' No such file or directory").toString());
        }
    }

    public void rnto(String arg) throws FTPException {
        File toFile = new File(new StringBuffer(String.valueOf(FTPConfig.getInstance().getFtpRoot())).append(user.getBaseDir()).toString(),
                new StringBuffer(String.valueOf(arg.startsWith("/") ? "" : con.getCurrentDir())).append("/").append(arg).toString());
        // Both the stored source and the destination are checked again, and a missing rnfr or a
        // failed renameTo gives the 500 reply.
        if (con.getRnfrFile() != null && isWithinUserBase(con.getRnfrFile()) && isWithinUserBase(toFile) && con.getRnfrFile().renameTo(toFile)) {
            sendReply("250 rename successful.");
        } else {
            sendReply(new StringBuffer("500 '").append(arg).append("' Rename was not completed.").toString());
        }
    }

    public void stor(String arg) throws FTPException {
        // Set to true because data flows from the client to the server.
        con.setReceive(true);
        if (con.getType() == ASCII_TYPE) {
            sendReply(new StringBuffer("150 Opening ASCII mode data connection for ").append(arg).append(".")
                    .toString());
        } else {
            sendReply(new StringBuffer("150 Opening BYNARY mode data connection for ").append(arg).append(".")
                    .toString());
        }
        // The raw argument, not a resolved path, is what Stor receives through con.
        con.setStorFileName(arg);
        aliveDataConnection.setFunction(new Stor(user, con));
        dataTransfer();
    }

    public void type(String arg) throws FTPException {
        // Only the exact strings "I" and "A" match, so "a" or "A N" gets 504.
        if (arg.equals("I")) {
            con.setType(IMAGE_TYPE);
            sendReply("200 Type set to I.");
        } else if (arg.equals("A")) {
            con.setType(ASCII_TYPE);
            sendReply("200 Type set to A.");
        } else {
            sendReply("504 Command not implemented for that parameter.");
        }
    }

    public void user(String arg) throws FTPException {
        // Only the ID is stored here; authentication waits for pass.
        con.setID(arg);
        sendReply(new StringBuffer("331 Password required for ").append(arg).append(".").toString());
    }

    /* --------------------- Internal events ---------------------- */

    public void notSupport(String arg) throws FTPException {
        // Used for commands this class does not handle, with the same reply as acct and smnt.
        sendReply("202 Command not implemented, superfluous at this site.");
    }

    public void transferEnd(String arg) throws FTPException {
        // The 226 reply completes the 150 reply sent by list, retr or stor.
        sendReply("226 Transfer complete.");
    }

}
