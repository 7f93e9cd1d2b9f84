/*
 * Mutable holder for one reference link's fields; toString puts date, subject and description on
 * separate lines.
 */
package com.pelvirel.edusprint.referencelink;

public class MA_GetReferenceLinkResult{
   public String StudentID;
   public String _id;
   public String _LinkDate;
   public String _LinkDescription;
   public String _LinkSubject;
   public String _LinkURL;
   public String Flag;

    @Override
	public String toString() {
		return	_LinkDate+"\n"+
			_LinkSubject+"\n"+
				_LinkDescription;
				
		
	}
}
