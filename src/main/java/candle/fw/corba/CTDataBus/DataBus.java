package candle.fw.corba.CTDataBus;

import candle.fw.FW_Globals;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.corba.ORBHolder;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertySequenceHelper;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.omg.CORBA.Any;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactoryHelper;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;

/**
 * The data bus: executes each request at the portal server over a TCP connection to the host
 * "cnp.http.url.host" (default localhost), port "cnp.databus.port" (default 15001), settings
 * read from the System properties or else CNPGlobalAppContext. A frame is a 4-byte length and
 * one CORBA Any in a CDR encapsulation (1.2). The request goes as an Encoder property set: its
 * own properties ("-2001" type, "-2030" operation, "-2002" object type, "-2003" object id,
 * "-2006" constraints) plus "$OBJECT$" the object it sends, "$USER$" the user id, "$PULLSIZE$",
 * "$QUERY$" the server query it polls or kills and "$KILL$". The answer is a property set of
 * "$RESULT$" (absent for none) and, for a request that opened an event channel, "$QUERY$"; or
 * "$ERROR$" the error code and "$PROPS$" its properties. Polling an open query answers the
 * events the server holds for it as an Any[] result, as the event dispatch thread expects.
 */
public class DataBus {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	static Unit unit = new Unit("DataBus", "candle.fw.corba.CTDataBus", "1.0");

	private final Codec codec;

	private DataBus(Codec codec) {
		this.codec = codec;
	}

	public static DataBus make() throws InstantiationException {
		Function f = unit.entry(entryOf.Public, "make()");
		try {
			// One CDR encapsulation codec, version 1.2, serves every call. make fails when the ORB
			// offers no CodecFactory.
			return (DataBus) f.exitFunction(new DataBus(CodecFactoryHelper.narrow(ORBHolder.initORB(null)
				.resolve_initial_references("CodecFactory")).create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2))));
		} catch (Exception e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: no CDR codec: " + e);
			throw new InstantiationException(e.toString());
		}
	}

	/**
	 * context is not used; this form always runs in the caller's thread.
	 */
	public void executeRequest(PBasedRequest pbr, PBased context) throws RequestException {
		executeRequest(pbr, false);
	}

	/** Executes the request, or polls its open query; only the form in the caller's thread (false) is used. */
	public void executeRequest(PBasedRequest pbr, boolean async) throws RequestException {
		Function f = unit.entry(entryOf.Public, "executeRequest(PBasedRequest,boolean)");
		PropertySet message = new PropertySet();
		message.addProperties(pbr);
		if (pbr.getObject() != null)
			message.putProperty("$OBJECT$", pbr.getObject());
		if (pbr.getUser() != null)
			message.putProperty("$USER$", pbr.getUser().getUserId());
		// The pull size is always sent, even when the request leaves it unset.
		message.putProperty("$PULLSIZE$", Integer.valueOf(pbr.getPullSize()));
		// A request that already holds a query is a poll. Its result is then the raw Any[] of
		// events, not a decoded object.
		boolean poll = pbr.getQuery() != null;
		if (poll)
			message.putProperty("$QUERY$", pbr.getQuery());
		Property[] answer = call(pbr, message);
		// Cleared first, so a reply without $RESULT$ leaves no result rather than the previous
		// one.
		pbr.setResult(null);
		for (int i = 0; i < answer.length; i++) {
			if (answer[i].name.equals("$RESULT$"))
				pbr.setResult(poll ? (Object) AnySequenceHelper.extract(answer[i].value) : Decoder.anyToObject(answer[i].value));
			else if (answer[i].name.equals("$QUERY$"))
				pbr.setQuery(Decoder.anyToObject(answer[i].value));
		}
		f.exit();
	}

	/** Drops the request's query at the server; the request then has none. */
	public void killQuery(PBasedRequest pbr) {
		Function f = unit.entry(entryOf.Public, "killQuery(PBasedRequest)");
		Object query = pbr.getQuery();
		// Cleared before the call, so the request holds no query even when the kill fails. A
		// failed kill is only traced.
		pbr.setQuery(null);
		if (query != null) {
			PropertySet message = new PropertySet();
			message.putProperty("$QUERY$", query);
			message.putProperty("$KILL$", Boolean.TRUE);
			try {
				call(pbr, message);
			} catch (RequestException e) {
				if (f.isTracing(classOf.Error))
					f.print("EXCEPTION: killing query " + query + ": " + e);
			}
		}
		f.exit();
	}

	public void requestDestroyed(PBasedRequest pbr) throws RequestException {
		killQuery(pbr);
	}

	/** A copy holds no query of the server (PBasedRequest does not copy it): nothing to do. */
	public void requestCopied(PBasedRequest pbr) {
	}

	private Property[] call(PBasedRequest pbr, PropertySet message) throws RequestException {
		Function f = unit.entry(entryOf.Private, "call(PBasedRequest,PropertySet)");
		// Settings are read on every call, so a changed property applies to the next request. Each
		// call opens its own connection, which closes after the reply.
		String host = setting("cnp.http.url.host", "localhost");
		// A port that is not a number throws NumberFormatException, not RequestException.
		int port = Integer.parseInt(setting("cnp.databus.port", "15001"));
		byte[] reply;
		try (Socket s = new Socket(host, port)) {
			byte[] bytes = codec.encode(Encoder.objectToAny(message));
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			// The length goes big-endian, so a 300-byte encapsulation is sent as 00 00 01 2C
			// followed by the bytes.
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			// A reply shorter than its length throws EOFException and is reported as an
			// unavailable server.
			in.readFully(reply = new byte[in.readInt()]);
		} catch (IOException e) {
			if (f.isTracing(classOf.Error))
				f.print("EXCEPTION: portal server " + host + ":" + port + " unavailable: " + e);
			PropertySet props = new PropertySet();
			// An unreachable server gives -108, with -21001 and the message in the properties. An
			// unencodable message gives -103, and an undecodable reply gives -109.
			props.putProperty("-2101a", Integer.valueOf(-21001));
			props.putProperty("-2102", "Portal server " + host + ":" + port + " unavailable: " + e.getMessage());
			throw new RequestException(pbr, -108, props);
		} catch (org.omg.IOP.CodecPackage.InvalidTypeForEncoding e) {
			throw new RequestException(pbr, -103);
		}
		Property[] answer;
		try {
			answer = PropertySequenceHelper.extract(codec.decode(reply));
		} catch (org.omg.IOP.CodecPackage.FormatMismatch e) {
			throw new RequestException(pbr, -109);
		}
		// $ERROR$ anywhere in the answer wins over any $RESULT$. Its properties are null when
		// $PROPS$ is absent.
		for (int i = 0; i < answer.length; i++)
			if (answer[i].name.equals("$ERROR$")) {
				MutablePBased props = null;
				for (int j = 0; j < answer.length; j++)
					if (answer[j].name.equals("$PROPS$"))
						props = (MutablePBased) Decoder.anyToObject(answer[j].value);
				throw new RequestException(pbr, ((Number) Decoder.anyToObject(answer[i].value)).intValue(), props);
			}
		return (Property[]) f.exitFunction(answer);
	}

	private static String setting(String name, String dflt) {
		String value = System.getProperty(name);
		if (value == null)
			value = CNPGlobalAppContext.getProperty(name);
		// An empty System property falls to the default, not to CNPGlobalAppContext.
		return value != null && value.length() > 0 ? value : dflt;
	}
}
