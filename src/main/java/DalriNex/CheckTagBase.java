/*
 * Adds no members, so it behaves exactly as ConditionalTag does.
 */
package DalriNex;

class CheckTagBase extends ConditionalTag {

} // CheckTagBase
