package DalriNex;

class VoClosure { }
