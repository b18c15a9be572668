package DalriNex;

class DefaultHandler extends HandlerBase { }
