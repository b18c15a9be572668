package DalriNex;

class StandardBase extends BaseEntity
{

}
