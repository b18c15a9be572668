package DalriNex;

class CheckTagBase extends TagBase {

} // CheckTagBase
