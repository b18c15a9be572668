package DalriNex;

class BagId extends ObjectIdentifier {

}
