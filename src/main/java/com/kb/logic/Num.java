/*
 * Numeric constant tagged LONG or DOUBLE, keeping only the matching field and setting the other to
 * -1. setName parses the text and turns integral values into LONG, so "3.0" becomes long 3 named
 * "3". compareTo orders Nums by numeric value and puts them before other ConstSymbols.
 */
package com.kb.logic;

public class Num 
	extends Constant
	implements Term
{

  public static final int LONG = 0;
  public static final int DOUBLE = 1;

	protected long lval;
	protected double dval;
	protected int type;

	/**
	 * Sends the double back through setName, so new Num(2.0) ends up LONG with name "2".
	 */
	public Num(double d) {
		super(Double.toString(d));
		setName(name());
	}

	public Num(long l) {
		super(String.valueOf(l));
		lval = l;
		dval = -1.;
		type = LONG;
	}

	public void setName(String strval) {
    double doubleval;
		long longval;

		try {
			doubleval = Double.parseDouble(strval);
		} catch (java.lang.NumberFormatException e)	{
			throw new LogicError("not a number format: "+strval+"\n"+e);
		}

		// The cast truncates, so 2.5 gives 2, which is not equal, and the value stays DOUBLE.
		longval = (long)doubleval;
		if (longval == doubleval) {
			lval = longval;
			dval = -1.;
			type = LONG;
      super.setName(Long.toString(longval));
		} else {
			lval = -1;
			dval = doubleval;
			type = DOUBLE;
			super.setName(strval);
		}
	}

  public int typeOfNum() {
    return type;
  }

  public boolean isLong() {
    return type == LONG;
  }

  public boolean isDouble() {
    return type == DOUBLE;
  }

	public long longValue()	{
		if (type == LONG)
			return lval;
		throw new LogicError(
			"attempted to get long value from a double Num.");
	}

	public double doubleValue()	{
		return (type == LONG) ? (double)lval : dval;
	}

  public int intValue()   {
		// Fails like longValue on a DOUBLE, and narrowing drops high bits of large longs.
		return (int)longValue();
	}

	public double value() {
		return (type == LONG) ? (double)lval : dval;
	}

	public Object objValue() {
		return (type == DOUBLE) ? (Object)(new Double(dval)) : (Object)(new Long(lval));
	}

	public boolean requiresQuotes()	{
		return false;
	}

  public int compareTo(Object o) {
    if (o instanceof Num) {
      double v1, v2;
      v1 = this.value();
      v2 = ((Num)o).value();
      return v1 < v2 ? -1 : v1 > v2 ? 1 : 0;
    } else if (o instanceof ConstSymbol)
      return -1;
    return super.compareTo(o);
  }



}
