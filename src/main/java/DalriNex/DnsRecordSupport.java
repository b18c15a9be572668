package DalriNex;

class DnsRecordSupport extends ObjectIdentifier {

}
