package eml.var;

import com.kb.client.KBObject;

import eml.api.API;
import eml.enum_.stringEnum;
import eml.top;

/** The implementation of top, as APIGen generates it. */
public class topVar extends KBObject implements top
{
	public topVar()
	{
		super();
	}

	public API getAPI()
	{
		return (API)getConnection();
	}

	public stringEnum nameString()
	{
		return new stringEnum(this, 58, 18, null, null);
	}
}
