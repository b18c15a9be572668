package DalriNex;

/** A request to WhoisClient2.run: repeat the last query. */
class WhoisRequest
{
}
