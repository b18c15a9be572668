package DalriNex;

/**
 * Writes the WSDL 1.1 description of an operation from its info: a document/literal SOAP operation whose request
 * element holds the inputs and whose response holds a row element for each row of the outputs. The address is the
 * service that the current request reaches, with @soap.
 */
class WsdlGenerator
{
	static final String NS_WSDL = "http://schemas.xmlsoap.org/wsdl/";
	static final String NS_WSDL_SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
	static final String NS_XS = "http://www.w3.org/2001/XMLSchema";

	public String generate(OperationInfo info, RsbItem request)
	{
		String name = StringListUtil.toIdentifier(StringUtil.baseName(info.operationName));
		String tns = info.getNamespaceUris().size() > 0 ? (String)info.getNamespaceUris().elementAt(0) : RssFeedWriter.NS_BASE + name;
		String url = Enumerations.getServiceUrl();
		StringBuffer s = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		s.append("<definitions name=\"" + name + "\" targetNamespace=\"" + StringListUtil.escapeXml(tns) + "\" xmlns=\"" + NS_WSDL + "\" xmlns:soap=\""
			+ NS_WSDL_SOAP + "\" xmlns:xs=\"" + NS_XS + "\" xmlns:tns=\"" + StringListUtil.escapeXml(tns) + "\">\n");
		s.append(" <types>\n  <xs:schema targetNamespace=\"" + StringListUtil.escapeXml(tns) + "\" elementFormDefault=\"qualified\">\n");
		s.append("   <xs:element name=\"" + name + "\">\n    <xs:complexType>\n     <xs:sequence>\n");
		appendElements(s, info.getInputs(), true);
		s.append("     </xs:sequence>\n    </xs:complexType>\n   </xs:element>\n");
		s.append("   <xs:element name=\"" + name + "Response\">\n    <xs:complexType>\n     <xs:sequence>\n");
		s.append("      <xs:element name=\"row\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n       <xs:complexType>\n        <xs:sequence>\n");
		appendElements(s, info.getOutputs(), false);
		s.append("        </xs:sequence>\n       </xs:complexType>\n      </xs:element>\n");
		s.append("     </xs:sequence>\n    </xs:complexType>\n   </xs:element>\n  </xs:schema>\n </types>\n");
		s.append(" <message name=\"" + name + "Input\"><part name=\"parameters\" element=\"tns:" + name + "\"/></message>\n");
		s.append(" <message name=\"" + name + "Output\"><part name=\"parameters\" element=\"tns:" + name + "Response\"/></message>\n");
		s.append(" <portType name=\"" + name + "PortType\">\n  <operation name=\"" + name + "\">\n");
		s.append("   <documentation>" + StringListUtil.escapeXml(info.getDescription()) + "</documentation>\n");
		s.append("   <input message=\"tns:" + name + "Input\"/>\n   <output message=\"tns:" + name + "Output\"/>\n  </operation>\n </portType>\n");
		s.append(" <binding name=\"" + name + "Binding\" type=\"tns:" + name + "PortType\">\n");
		s.append("  <soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n");
		s.append("  <operation name=\"" + name + "\">\n   <soap:operation soapAction=\"" + StringListUtil.escapeXml(url) + "\"/>\n");
		s.append("   <input><soap:body use=\"literal\"/></input>\n   <output><soap:body use=\"literal\"/></output>\n  </operation>\n </binding>\n");
		s.append(" <service name=\"" + name + "Service\">\n  <port name=\"" + name + "Port\" binding=\"tns:" + name + "Binding\">\n");
		s.append("   <soap:address location=\"" + StringListUtil.escapeXml(url + "?@soap") + "\"/>\n  </port>\n </service>\n</definitions>\n");
		return s.toString();
	}

	/** An element for each parameter: a list for "a#", any element for a mask such as "p:*". */
	private void appendElements(StringBuffer s, java.util.Vector parameters, boolean inputs)
	{
		for (int i = 0; i < parameters.size(); i++)
		{
			OperationParameter p = (OperationParameter)parameters.elementAt(i);
			AttributeMeta meta = Enumerations.findMeta(p.name);
			if (meta == null) continue;
			if (meta.isHash)
			{
				s.append("         <xs:any minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/>\n");
				continue;
			}
			String type = StringUtil.isEmpty(p.dataType) ? "string" : p.dataType;
			s.append("         <xs:element name=\"" + StringListUtil.toIdentifier(meta.key) + "\" type=\"xs:" + StringListUtil.escapeXml(type)
				+ "\" minOccurs=\"" + (inputs && p.required ? "1" : "0") + "\" maxOccurs=\"" + (meta.isVector ? "unbounded" : "1") + "\"");
			if (StringUtil.isEmpty(p.description)) s.append("/>\n");
			else s.append("><xs:annotation><xs:documentation>" + StringListUtil.escapeXml(p.description) + "</xs:documentation></xs:annotation></xs:element>\n");
		}
	}
}
