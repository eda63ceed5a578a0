/*
 * A two-valued enum with the constants YES and NO.
 */
package BelraNia;

enum YesNo
{
    YES, NO;
}
