// Stand-in for the development toolkit that can host the program (DETAdapter's attached mode).
// It writes the toolkit file (executable, args, directory, sources, port), listens on that
// localhost port, prints every request the program sends and sends "stop" when "stop" is typed.
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class DETStandIn {
    public static void main(String[] args) throws IOException {
	if (args.length < 2) {
	    System.err.println("usage: java DETStandIn <toolkit file> <executable> [<arguments> [<directory> [<source dirs>]]]");
	    System.exit(2);
	}
	String dir = args.length > 3 ? args[3] : System.getProperty("user.dir");
	ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	Properties p = new Properties();
	p.setProperty("executable", args[1]);
	p.setProperty("args", args.length > 2 ? args[2] : "");
	p.setProperty("directory", dir);
	p.setProperty("sources", args.length > 4 ? args[4] : dir);
	p.setProperty("port", String.valueOf(server.getLocalPort()));
	try (Writer w = new FileWriter(args[0])) {
	    p.store(w, "development toolkit file");
	}
	System.out.println("Wrote " + args[0] + "; waiting on port " + server.getLocalPort()
	    + " (start the program with -det " + args[0] + ")");
	Socket s = server.accept();
	System.out.println("Program attached; type \"stop\" to stop it.");
	Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
	Thread console = new Thread(() -> {
	    try {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String l; (l = in.readLine()) != null; ) {
		    out.write(l.trim() + "\n");
		    out.flush();
		}
	    } catch (IOException e) {
	    }
	});
	console.setDaemon(true);
	console.start();
	BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
	for (String l; (l = in.readLine()) != null && !l.equals("close"); )
	    System.out.println("Request: " + l);
	System.out.println("Program closed the toolkit.");
	System.exit(0);
    }
}
