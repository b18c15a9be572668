package DalriNex;

class DnsRecordSupport extends SupportBase {

}
