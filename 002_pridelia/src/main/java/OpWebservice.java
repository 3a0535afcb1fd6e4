/*
 * Enriches each tuple of an incoming relation with the results of a SOAP web service call. The
 * url_str, method_name and param_attr inputs each supply one configuration value, and in_rel
 * tuples wait in a per-transaction State buffer until all three are present. For each tuple,
 * processTuple parses the WSDL at the URL with the Axis parser and builds argument strings from
 * the bind map, taking attribute values or quoted literals. invokeMethod then finds the service,
 * port and operation, converts the arguments, makes the call and collects the outputs by name. The
 * outputs are appended to the tuple's values under new attribute names and sent to out_rel, with
 * EOS emitted in on_final.
 */
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.encoding.Deserializer;

import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.wsdl.gen.Parser;
import org.apache.axis.wsdl.symbolTable.BaseType;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;
import org.apache.axis.wsdl.symbolTable.SymTabEntry;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Utils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pridelia.api.Attr;
import pridelia.api.AttrList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.InvalidAttrTypeException;
import pridelia.api.LoadedPlan;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

/**
 * This wrapper calls a Web Service.
 */
public class OpWebservice extends Operator {
    /**
     * ServiceEntry class, loaded through classForName the first time selectService runs and reused
     * after that.
     */
    static Class serviceEntryClass;

    /**
     * Sets JVM-wide system properties, so the connect and read timeouts of 120000 ms (two minutes)
     * are not limited to this operator.
     */
    public void on_creation(LoadedPlan loadedPlan) throws OperatorException {
        String str = "120000";
        String str2 = "120000";
        Properties properties = System.getProperties();
        properties.put("sun.net.client.defaultConnectTimeout", str);
        properties.put("sun.net.client.defaultReadTimeout", str2);
        log(0, new StringBuffer().append("Wrapper connect timeout = ").append(str).toString());
        log(0, new StringBuffer().append("Wrapper read timeout = ").append(str2).toString());
    }

    /**
     * The queue names match the on_<name> and on_<name>_EOS handlers below; the second QueueDesc
     * argument is passed through as given.
     */
    public QueueDesc[] getInputs() {
        QueueDesc[] queueDescArr = new QueueDesc[4];
        queueDescArr[0] = new QueueDesc("url_str", 1);
        queueDescArr[1] = new QueueDesc("method_name", 1);
        queueDescArr[2] = new QueueDesc("param_attr", 1);
        queueDescArr[3] = new QueueDesc("in_rel", 5);
        return queueDescArr;
    }

    /**
     * The single output is looked up by this name in on_init and written by processTuple's
     * callers.
     */
    public QueueDesc[] getOutputs() {
        QueueDesc[] queueDescArr = new QueueDesc[1];
        queueDescArr[0] = new QueueDesc("out_rel", 1);
        return queueDescArr;
    }

    /**
     * Creates the per-transaction State with nothing configured and every flag false, and stores
     * it under the lock so that each handler can fetch it with getLockedState. tuplesProcessed
     * starts at the int default of 0.
     */
    public void on_init(Transaction transaction, InputArgSet inputArgSet, OutputArgSet outputArgSet) throws OperatorException {
        State state = new State();
        state.outData = outputArgSet.getArg("out_rel");
        state.buffer = new ArrayList();
        state.done = false;
        state.url_str_done = false;
        state.param_attr_done = false;
        state.in_rel_done = false;
        state.method_name_done = false;
        state.firstTuple = true;
        state.initState = false;
        state.url_str = null;
        state.param_attr = null;
        state.method_name = null;
        state.rel_attr = null;
        state.attr_and_type = new Vector();
        Lock lockState = lockState(transaction);
        setState(transaction, lockState, state);
        unlockState(transaction, lockState);
    }

    /**
     * While the URL, method name or bind map is still missing, the tuple is only buffered. The
     * handler that supplies the last of the three flushes the buffer through processBuffer. Tuples
     * that arrive after that are processed at once, outside the lock.
     */
    public void on_in_rel(Transaction transaction, InputArg inputArg) throws OperatorException {
        Lock lockState = lockState(transaction);
        State state = (State) getLockedState(transaction, lockState);
        Tuple tuple = (Tuple) inputArg.getObject();
        if (!state.url_str_done || !state.method_name_done || !state.param_attr_done) {
            state.buffer.add(tuple);
            unlockState(transaction, lockState);
            return;
        }
        // Attribute positions are resolved once, from the first unbuffered tuple. attr_pos is then
        // reused, so later tuples must share that tuple's attribute layout.
        if (!state.initState) {
            try {
                initState(state, tuple);
            } catch (OperatorException e) {
                unlockState(transaction, lockState);
                throw e;
            }
        }
        // The lock is released here, so a failing call below must not release it again.
        unlockState(transaction, lockState);
        Tuple tuple2 = processTuple(transaction, state, tuple);
        if (tuple2 != null) {
            // A null result means the call failed and was logged, so that input tuple produces no
            // output.
            state.outData.putObject(transaction, tuple2);
        }
    }

    /**
     * Only records the end of the input relation; output EOS is sent from on_final.
     */
    public void on_in_rel_EOS(Transaction transaction) throws OperatorException {
        Lock lockState = lockState(transaction);
        State state = (State) getLockedState(transaction, lockState);
        state.in_rel_done = true;
        unlockState(transaction, lockState);
    }

    /**
     * Takes the URL from position 0 of the tuple. A second URL tuple is rejected, and if the
     * method name and bind map are already known, buffered tuples are flushed now.
     */
    public void on_url_str(Transaction transaction, InputArg inputArg) throws OperatorException {
        Lock lockState = lockState(transaction);
        State state = (State) getLockedState(transaction, lockState);
        if (state.url_str != null) {
            throw new OperatorException("Multiple destination URLs - only one is allowed.");
        }
        state.url_str = ((Tuple) inputArg.getObject()).getValueAtPosition(0).toString();
        state.url_str_done = true;
        // No buffer size check is needed, because processBuffer loops zero times over an empty
        // buffer.
        if (state.param_attr_done && state.method_name_done) {
            try {
                processBuffer(state, transaction);
            } catch (OperatorException e) {
                unlockState(transaction, lockState);
                throw e;
            }
        }
        unlockState(transaction, lockState);
    }

    public void on_url_str_EOS(Transaction transaction) throws OperatorException {
    }

    /**
     * The value may take the form "method(port)", which processTuple splits. A second value is
     * rejected.
     */
    public void on_method_name(Transaction transaction, InputArg inputArg) throws OperatorException {
        Lock lockState = lockState(transaction);
        State state = (State) getLockedState(transaction, lockState);
        if (state.method_name != null) {
            throw new OperatorException("Multiple names for the new attribute - only one is allowed.");
        }
        state.method_name = ((Tuple) inputArg.getObject()).getValueAtPosition(0).toString();
        state.method_name_done = true;
        if (state.url_str_done && state.param_attr_done && state.buffer.size() > 0) {
            try {
                processBuffer(state, transaction);
            } catch (OperatorException e) {
                unlockState(transaction, lockState);
                throw e;
            }
        }
        unlockState(transaction, lockState);
    }

    public void on_method_name_EOS(Transaction transaction) throws OperatorException {
    }

    /**
     * The bind map is a trimmed, comma-separated list whose entries are attribute names or
     * single-quoted literals, in the order of the operation's input parameters.
     */
    public void on_param_attr(Transaction transaction, InputArg inputArg) throws OperatorException {
        Lock lockState = lockState(transaction);
        State state = (State) getLockedState(transaction, lockState);
        if (state.param_attr != null) {
            throw new OperatorException("Multiple bind maps - only one is allowed.");
        }
        state.param_attr = ((Tuple) inputArg.getObject()).getValueAtPosition(0).toString().trim();
        state.param_attr_done = true;
        if (state.url_str_done && state.method_name_done) {
            try {
                processBuffer(state, transaction);
            } catch (OperatorException e) {
                unlockState(transaction, lockState);
                throw e;
            }
        }
        unlockState(transaction, lockState);
    }

    /**
     * If the bind map stream ends without a value, the flag is still set so that calls can go
     * ahead. initState then treats the missing map as empty, which means zero arguments.
     */
    public void on_param_attr_EOS(Transaction transaction) throws OperatorException {
        Lock lockState = lockState(transaction);
        State state = (State) getLockedState(transaction, lockState);
        if (!state.param_attr_done) {
            state.param_attr_done = true;
            if (state.url_str_done && state.method_name_done) {
                try {
                    processBuffer(state, transaction);
                } catch (OperatorException e) {
                    unlockState(transaction, lockState);
                    throw e;
                }
            }
        }
        unlockState(transaction, lockState);
    }

    /**
     * Splits the bind map into rel_attr and builds the parallel attr_pos array. A name maps to its
     * position in the tuple, and a literal maps to -1 with its quotes stripped in place. Example:
     * "city, 'EUR'" gives rel_attr ["city","EUR"] and attr_pos [p,-1], where p is
     * findPosition("city").
     */
    void initState(State state, Tuple tuple) throws OperatorException {
        if (state.param_attr == null) {
            state.param_attr = "";
        }
        // StringTokenizer merges consecutive delimiters, so "a,,b" yields two entries and an empty
        // map yields none; countTokens therefore sizes the array exactly.
        StringTokenizer stringTokenizer = new StringTokenizer(state.param_attr, ",");
        int i = 0;
        state.rel_attr = new String[stringTokenizer.countTokens()];
        while (stringTokenizer.hasMoreTokens()) {
            String trim = stringTokenizer.nextToken().trim();
            int i2 = i;
            i++;
            state.rel_attr[i2] = trim;
        }
        int i3 = 0;
        int i4 = 0;
        state.attr_pos = new int[state.rel_attr.length];
        if (tuple != null) {
            AttrList attrList = tuple.getAttrList();
            int i5 = 0;
            while (i5 < state.rel_attr.length) {
                // Only the leading quote is checked, and substring then drops the first and last
                // characters, so "'abc'" becomes "abc".
                if (!state.rel_attr[i5].startsWith("'")) {
                    i4 = attrList.findPosition(state.rel_attr[i5]);
                    // An unknown attribute name fails initialisation, and the handler rethrows the
                    // error after releasing the lock.
                    if (i4 == -1) {
                        throw new OperatorException(new StringBuffer().append("The attribute ").append(state.rel_attr[i5]).append(" does not exist!!!").toString());
                    }
                    int i6 = i3;
                    i3++;
                    state.attr_pos[i6] = i4;
                } else {
                    // Quoted entries are literal values, not attribute names
                    int i7 = i3;
                    i3++;
                    state.attr_pos[i7] = -1;
                    state.rel_attr[i5] = state.rel_attr[i5].substring(1, state.rel_attr[i5].length() - 1);
                }
                i5++;
            }
            // The first tuple's attributes become the base of the output schema, and processTuple
            // appends the result attributes to a copy of them.
            Attr[] attrs = attrList.getAttrs();
            for (int i8 = 0; i8 < attrs.length; i8++) {
                state.attr_and_type.add(attrs[i8]);
            }
        } else {
            // Without a tuple there is nothing to look names up in, so every entry must be a
            // quoted literal.
            for (int i9 = 0; i9 < state.rel_attr.length; i9++) {
                String str = state.rel_attr[i9];
                if (!str.startsWith("'")) {
                    throw new OperatorException(new StringBuffer().append("Bind map specifies attribute [").append(str).append("], but the binding relation is NULL.").toString());
                }
                int i10 = i3;
                i3++;
                state.attr_pos[i10] = -1;
                state.rel_attr[i9] = state.rel_attr[i9].substring(1, state.rel_attr[i9].length() - 1);
            }
        }
        state.initState = true;
    }

    /**
     * Keeps prefixing until the name is free in the tuple. Example: if "price" and "r.price" both
     * exist, the result is "r.r.price".
     */
    String checkNewAttr(String str, String str2, Tuple tuple) {
        return !tuple.getAttrList().contains(str2) ? str2 : checkNewAttr(str, new StringBuffer().append(str).append(str2).toString(), tuple);
    }

    /**
     * The WSDL is fetched and parsed again for every tuple. Any exception during parsing or
     * invocation is logged and turned into a null result, so that tuple is dropped. Errors in
     * building the output schema are thrown instead.
     */
    Tuple processTuple(Transaction transaction, State state, Tuple tuple) throws OperatorException {
        String str = state.url_str;
        String str2 = null;
        String str3 = state.method_name;
        HashMap hashMap = new HashMap();
        // The method name may carry a port name in parentheses: "method(port)"
        try {
            // Example: "getQuote(QuotePort)" gives port "QuotePort" and method "getQuote". Without
            // parentheses, substring(0,-1) throws, so the port stays null and the method name is
            // used unchanged.
            str2 = str3.substring(str3.indexOf("(") + 1, str3.indexOf(")"));
            str3 = str3.substring(0, str3.indexOf("("));
        } catch (Exception e) {
        }
        HashMap invokeMethod;
        try {
            System.out.println(new StringBuffer().append("Reading WSDL document from '").append(state.url_str).append("'").toString());
            Parser parser = new Parser();
            parser.run(state.url_str);
            // Arguments follow bind-map order, taking literals as written and attribute values
            // through toString. invokeMethod checks only their count against the operation's
            // inputs.
            String[] strArr = new String[state.rel_attr.length];
            for (int i = 0; i < state.attr_pos.length; i++) {
                if (state.attr_pos[i] == -1) {
                    strArr[i] = state.rel_attr[i].toString();
                } else {
                    strArr[i] = tuple.getValueAtPosition(state.attr_pos[i]).toString();
                }
            }
            invokeMethod = invokeMethod(str3, str2, strArr, parser);
        } catch (Exception e4) {
            log(0, new StringBuffer().append("OpWebservice: Error trying to connect to [").append(e4.getMessage()).append(e4.toString()).append("]").toString());
            return null;
        }
        // Tracks the next free slot in objArr; after the copy it equals values.length, so the
        // results land after the original values.
        int i2 = 0;
        Object[] values = tuple.getValues();
        Object[] objArr = new Object[values.length + invokeMethod.size()];
        for (int i3 = 0; i3 < values.length; i3++) {
            objArr[i3] = values[i3];
            i2++;
        }
        Vector vector = new Vector(state.attr_and_type);
        // The attribute and its value are added in the same pass over the key set, so each new
        // attribute lines up with its value.
        for (String str4 : (Set<String>) invokeMethod.keySet()) {
            Object obj = invokeMethod.get(str4);
            try {
                vector.add(new Attr(checkNewAttr("r.", str4, tuple), getType(obj)));
            } catch (InvalidAttrTypeException e2) {
                throw new OperatorException(e2, new StringBuffer().append("OpWebservice: Bad attribute type: ").append(getType(obj)).append(" for attribute:").append(str4).toString());
            }
            int i4 = i2;
            i2++;
            objArr[i4] = obj;
        }
        AttrList attrList = null;
        try {
            attrList = new AttrList(vector);
        } catch (Exception e3) {
            throw new OperatorException(e3, new StringBuffer().append("Bad attribute list: ").append(vector).toString());
        }
        Tuple tuple2 = new Tuple(attrList);
        tuple2.setValues(objArr);
        // Counts only tuples that produced output.
        state.tuplesProcessed++;
        return tuple2;
    }

    /**
     * Processes the buffered tuples in arrival order. The first buffered tuple sets up the
     * positions, and all output is written while the caller still holds the lock.
     */
    void processBuffer(State state, Transaction transaction) throws OperatorException {
        Object[] array = state.buffer.toArray();
        for (int i = 0; i < array.length; i++) {
            Tuple tuple = (Tuple) array[i];
            if (i == 0) {
                initState(state, tuple);
            }
            Tuple processTuple = processTuple(transaction, state, tuple);
            if (processTuple != null) {
                state.outData.putObject(transaction, processTuple);
            }
        }
    }

    /**
     * Integer, Float and Double map to 1, and a DOM Node or Document maps to 4. Any other object,
     * including Long or String, maps to 0; the code is passed to the Attr constructor.
     */
    int getType(Object obj) {
        if (!(obj instanceof Integer) && !(obj instanceof Float) && !(obj instanceof Double)) {
            return (obj instanceof Node) || (obj instanceof Document) ? 4 : 0;
        }
        return 1;
    }

    String replaceString(String str, String str2, String str3) {
        // The input is trimmed before replacement. For example, " a<b " with "<" replaced by
        // "&lt;" gives "a&lt;b".
        String trim = str.trim();
        int i = 0;
        String str4 = "";
        // Each pass appends the text up to the next match plus the replacement, then resumes after
        // the match, so replaced text is never rescanned. Replacing "a" with "aa" in "aa" gives
        // "aaaa".
        while (true) {
            int i2 = i;
            int indexOf = trim.indexOf(str2, i2);
            if (indexOf < 0) {
                return str4.concat(trim.substring(i2));
            }
            str4 = str4.concat(trim.substring(i2, indexOf)).concat(str3);
            i = indexOf + str2.length();
        }
    }

    /**
     * Returns the UTF-8 form encoding of the argument, so "a b&c" becomes "a+b%26c". An encoding
     * failure becomes an OperatorException.
     */
    private String encode(String str) throws OperatorException {
        replaceString(replaceString(replaceString(replaceString(str, "<", "&lt;"), ">", "&gt;"), "\"", "&quot;"), "&", "&amp;");
        String str2 = "UTF-8";
        String str3 = null;
        try {
            str3 = URLEncoder.encode(str, str2);
        } catch (Exception e) {
            throw new OperatorException(new StringBuffer().append("Could not encode [").append(str).append("] with ").append(str2).toString());
        }
        return str3;
    }

    /**
     * Sends EOS on out_rel under the lock, then prints the URL.
     */
    public void on_final(Transaction transaction) throws OperatorException {
        Lock lockState = lockState(transaction);
        State state = (State) getLockedState(transaction, lockState);
        state.outData.putEOS(transaction);
        unlockState(transaction, lockState);
        System.out.println(new StringBuffer().append("DONE.............").append(state.url_str).toString());
    }

    /**
     * Synchronized on the operator, so calls from concurrent transactions run one at a time.
     * Inputs are IN and INOUT parameters; outputs are OUT and INOUT parameters plus the return
     * value. The result maps each output's local name to its value.
     */
    public synchronized HashMap invokeMethod(String str, String str2, String[] strArr, Parser parser) throws Exception {
        String obj = null;
        String obj2 = null;
        Object obj3 = null;
        // Both name parts are null, so selectService matches the first ServiceEntry of any name in
        // the symbol table.
        Service selectService = selectService(obj, obj2, parser);
        Operation operation = null;
        org.apache.axis.client.Service service = new org.apache.axis.client.Service(parser, selectService.getQName());
        Vector vector = new Vector();
        Port selectPort = selectPort(selectService.getPorts(), str2);
        // If no port was named, the selected port's own name is used to create the call.
        str2 = str2 == null ? selectPort.getName() : str2;
        Binding binding = selectPort.getBinding();
        Call createCall = service.createCall(QName.valueOf(str2), QName.valueOf(str));
        ((org.apache.axis.client.Call) createCall).setTimeout(new Integer(120000));
        Vector vector2 = new Vector();
        Vector vector3 = new Vector();
        Vector vector4 = new Vector();
        // The binding's parameter map is keyed by Operation. The first operation whose name
        // matches is used, so among same-named operations the choice follows map iteration order.
        BindingEntry bindingEntry = parser.getSymbolTable().getBindingEntry(binding.getQName());
        Parameters parameters = null;
        Iterator it = bindingEntry.getParameters().keySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Operation operation2 = (Operation) it.next();
            if (operation2.getName().equals(str)) {
                operation = operation2;
                parameters = (Parameters) bindingEntry.getParameters().get(operation2);
                break;
            }
        }
        // This RuntimeException is caught in processTuple, which logs it and drops the tuple.
        if (operation == null || parameters == null) {
            throw new RuntimeException(new StringBuffer().append(str).append(" was not found.").toString());
        }
        // Mode 1 = IN, 2 = OUT, 3 = INOUT
        for (int i = 0; i < parameters.list.size(); i++) {
            Parameter parameter = (Parameter) parameters.list.get(i);
            if (parameter.getMode() == 1) {
                vector3.add(parameter.getQName().getLocalPart());
                vector4.add(parameter);
            } else if (parameter.getMode() == 2) {
                vector2.add(parameter.getQName().getLocalPart());
            } else if (parameter.getMode() == 3) {
                vector3.add(parameter.getQName().getLocalPart());
                vector4.add(parameter);
                vector2.add(parameter.getQName().getLocalPart());
            }
        }
        // The return value's name is added last, after every OUT and INOUT name.
        if (parameters.returnParam != null) {
            Utils.getXSIType(parameters.returnParam);
            vector2.add(parameters.returnParam.getQName().getLocalPart());
        }
        // Example: an operation with two inputs and a bind map of three entries fails with "Need 2
        // arguments!!!", and processTuple drops the tuple.
        if (vector3.size() != strArr.length) {
            throw new RuntimeException(new StringBuffer().append("Need ").append(vector3.size()).append(" arguments!!!").toString());
        }
        // Each argument string is converted using the parameter in the same position.
        for (int i2 = 0; i2 < vector3.size(); i2++) {
            String str3 = strArr[i2];
            Parameter parameter2 = (Parameter) vector4.get(i2);
            vector.add(getParamData((org.apache.axis.client.Call) createCall, parameter2, str3));
        }
        for (int i3 = 0; i3 < vector.size(); i3++) {
        }
        Object invoke = createCall.invoke(vector.toArray());
        Map outputParams = createCall.getOutputParams();
        HashMap hashMap = new HashMap();
        // The first output name takes the invoke return value when getOutputParams has no entry
        // for it. Example: an operation with only a return "result" yields {"result": return
        // value}.
        for (int i4 = 0; i4 < vector2.size(); i4++) {
            String str4 = (String) vector2.get(i4);
            Object obj4 = outputParams.get(str4);
            if (obj4 == null && i4 == 0) {
                hashMap.put(str4, invoke);
            } else {
                hashMap.put(str4, obj4);
            }
        }
        return hashMap;
    }

    /**
     * Only schema base types can be converted. The deserializer registered for the parameter's XSI
     * type must be a SimpleDeserializer, whose makeValue parses the string into the Java value for
     * that type; anything else throws.
     */
    private Object getParamData(org.apache.axis.client.Call call, Parameter parameter, String str) throws Exception {
        QName xSIType = Utils.getXSIType(parameter);
        TypeEntry type = parameter.getType();
        if ((type instanceof BaseType) && ((BaseType) type).isBaseType()) {
            Deserializer deserializerAs = call.getTypeMapping().getDeserializer(xSIType).getDeserializerAs("Axis SAX Mechanism");
            if (deserializerAs instanceof SimpleDeserializer) {
                return ((SimpleDeserializer) deserializerAs).makeValue(str);
            }
        }
        throw new RuntimeException(new StringBuffer().append("not know how to convert '").append(str).append("' into ").append(call).toString());
    }

    /**
     * A QName is built only when both the namespace and the local name are given; otherwise null
     * matches any service.
     */
    public Service selectService(String str, String str2, Parser parser) throws Exception {
        QName qName = null;
        if (str != null && str2 != null) {
            qName = new QName(str, str2);
        }
        return ((ServiceEntry) getSymTabEntry(qName, serviceEntryClass == null ? (serviceEntryClass = classForName("org.apache.axis.wsdl.symbolTable.ServiceEntry")) : serviceEntryClass, parser)).getService();
    }

    /**
     * Scans the symbol table's map of QName to a Vector of entries. It returns the first entry
     * that is an instance of cls under a matching name, or null. With several candidates, HashMap
     * iteration order decides which one is found.
     */
    public SymTabEntry getSymTabEntry(QName qName, Class cls, Parser parser) {
        for (Map.Entry entry : (Set<Map.Entry>) parser.getSymbolTable().getHashMap().entrySet()) {
            QName qName2 = (QName) entry.getKey();
            Vector vector = (Vector) entry.getValue();
            if (qName == null || qName.equals(qName2)) {
                for (int i = 0; i < vector.size(); i++) {
                    SymTabEntry symTabEntry = (SymTabEntry) vector.elementAt(i);
                    if (cls.isInstance(symTabEntry)) {
                        return symTabEntry;
                    }
                }
                continue;
            }
        }
        return null;
    }

    /**
     * With no name, returns the first port in map order that carries a SOAPAddress extension; with
     * a name, returns the exact match. A null result makes invokeMethod fail, and processTuple
     * then drops the tuple.
     */
    public Port selectPort(Map map, String str) throws Exception {
        for (String str2 : (Set<String>) map.keySet()) {
            if (str == null || str.length() == 0) {
                Port port = (Port) map.get(str2);
                List extensibilityElements = port.getExtensibilityElements();
                int i = 0;
                while (extensibilityElements != null && i < extensibilityElements.size()) {
                    if (extensibilityElements.get(i) instanceof SOAPAddress) {
                        return port;
                    }
                    i++;
                }
            } else if (str2 != null && str2.equals(str)) {
                return (Port) map.get(str2);
            }
        }
        return null;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so that the field
     * initialiser in selectService needs no try block.
     */
    static Class classForName(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Per-transaction data, created in on_init and reached only through the operator's lock calls.
     */
    private class State implements OperatorState {
        public OutputArg outData;
        /**
         * Attributes of the first tuple, used as the start of every output schema.
         */
        public Vector attr_and_type;
        /**
         * Parallel to rel_attr: a tuple position for each named attribute and -1 for each literal.
         */
        public int[] attr_pos;
        public String url_str;
        public String[] rel_attr;
        /**
         * Tuples that arrived before the URL, method name and bind map were all known.
         */
        public ArrayList buffer;
        public String param_attr;
        public String method_name;
        public boolean done;
        public boolean firstTuple;
        public boolean initState;
        public boolean url_str_done;
        public boolean param_attr_done;
        public boolean in_rel_done;
        public boolean method_name_done;
        public int tuplesProcessed;
    }
}
