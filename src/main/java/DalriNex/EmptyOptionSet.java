package DalriNex;

class EmptyOptionSet extends OptionSet {
}
