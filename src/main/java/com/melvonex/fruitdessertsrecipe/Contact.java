/*
 * Carries one row of any of the four tables that DatabaseHandler manages, with one field group per
 * table: unsuffixed fields for recipe, suffix 2 for shoppinglist, 3 for offlinestore and 4 for
 * kitchentimer. Each table-specific constructor fills only its own group and leaves the other
 * fields null or 0. The no-argument constructor plus setters lets a reader fill just the columns
 * it selected.
 */
package com.melvonex.fruitdessertsrecipe;

public class Contact {

	/**
	 * Recipe table group; _id is the recipe's primary key, supplied by the caller rather than
	 * generated.
	 */
	int    _id;
	String _name;
	String _imageurl;
	String _duration;
	String _ingrediants;
	String _directions;
	String _servings;
	String _calory;
	String _nutfacts;
	
	/**
	 * Shopping-list group: _sid2 holds the database-generated row key, while _id2 and _name2 hold
	 * the recipe's id as text and its name, repeated on every ingredient row.
	 */
	int    _sid2;
	String _id2;
	String _name2;
	String _ingrediants2;

	/**
	 * Offline-store group; the offlinestore table has only url and response columns, so
	 * DatabaseHandler reads and writes just _url3 and _response3.
	 */
	int    _id3;
	String _url3;
	String _response3;
	
	/**
	 * Kitchen-timer group; _id4 mirrors the AUTOINCREMENT key, and the times and note are kept as
	 * plain strings.
	 */
	int    _id4;
	String _settime4;
	String _ringtime4;
	String _note4;
	
	/**
	 * Used by DatabaseHandler readers, which fill only the columns they select through setters.
	 */
	public Contact(){   }

	/**
	 * Builds a full recipe row including its key; getContact uses it after reading all nine
	 * columns in creation order.
	 */
	public Contact(int id, String name, String imageurl, String duration,String ingrediants,String directions,String servings,String calory,String nutfacts){  
	    this._id           = id;  
	    this._name         = name;  
	    this._imageurl     = imageurl;
	    this._duration     = duration;
	    this._ingrediants  = ingrediants;
	    this._directions   = directions;
	    this._servings     = servings;
	    this._calory       = calory;
	    this._nutfacts     = nutfacts;
	}
	
	/**
	 * Same as above without a key, so _id stays 0 until setID is called.
	 */
	public Contact(String name, String imageurl, String duration,String ingrediants,String directions,String servings,String calory,String nutfacts){   
	    this._name         = name;  
	    this._imageurl     = imageurl;
	    this._duration     = duration;
	    this._ingrediants  = ingrediants;
	    this._directions   = directions;
	    this._servings     = servings;
	    this._calory       = calory;
	    this._nutfacts     = nutfacts;
	}
	
	public int getID(){  
	    return this._id;  
	}
	 
	public void setID(int id){  
	    this._id = id;  
	}
	 
	public String getName(){  
	    return this._name;  
	}
	 
	public void setName(String name){  
	    this._name = name;  
	}
	
	public String getImageurl(){  
	    return this._imageurl;  
	}
	 
	public void setImageurl(String imageurl){  
	    this._imageurl = imageurl;  
	}
	
	public String getDuration(){  
	    return this._duration;  
	}
	 
	public void setDuration(String duration){  
	    this._duration = duration;  
	}
	
	public String getIngrediants(){  
	    return this._ingrediants;  
	}
	 
	public void setIngrediants(String ingrediants){  
	    this._ingrediants = ingrediants;  
	}

	public String getDirections(){  
	    return this._directions;  
	}
	 
	public void setDirections(String directions){  
	    this._directions = directions;  
	}
	
	public String getServings(){  
	    return this._servings;  
	}
	 
	public void setServings(String servings){  
	    this._servings = servings;  
	}

	public String getCalory(){  
	    return this._calory;  
	}
	 
	public void setCalory(String calory){  
	    this._calory = calory;  
	}
	
	public String getNutfacts(){  
	    return this._nutfacts;  
	}
	 
	public void setNutfacts(String nutfacts){  
	    this._nutfacts = nutfacts;  
	}
	
	//Table 2
	public Contact(String id, String name, String ingrediant){   
	    // Shopping-list constructor; CustomIngAdapter passes recipe id, recipe name and one
	    // ingredient, and _sid2 stays 0 because addIng lets the database choose it.
	    this._id2           = id;  
	    this._name2         = name;  
	    this._ingrediants2  = ingrediant;
	}
	
	public int getSID2(){  
	    return this._sid2;  
	}
	
	public String getID2(){  
	    return this._id2;  
	}
	
	public String getName2(){  
	    return this._name2;  
	}	
	
	public String getIng2(){  
	    return this._ingrediants2;  
	}	
	
	public void setSID2(int sid){  
	    this._sid2 = sid;  
	}
	
	public void setID2(String id){  
	    this._id2 = id;  
	}
	 
	public void setName2(String name){  
	    this._name2 = name;  
	}
	
	public void setIng2(String ingrediant){  
	    this._ingrediants2 = ingrediant;  
	}
	
	//Table 3
	public Contact(String url, String response){   
	    // Offline-store constructor; overload resolution picks it by its two String arguments,
	    // distinct from the three-String shopping-list one.
	    this._url3      = url;  
	    this._response3 = response;
	}
	
	public int getID3(){  
	    return this._id3;  
	}
	
	public String getURL3(){  
	    return this._url3;  
	}
	
	public String getRESPONSE3(){  
	    return this._response3;  
	}	
	
	public void setID3(int id){  
	    this._id3 = id;  
	}
	
	public void setURL3(String url){  
	    this._url3 = url;  
	}
	
	public void setRESPONSE3(String response){  
	    this._response3 = response;  
	}	
	
	//Table 4
	public int getID4(){  
	    return this._id4;  
	}
	
	public String getSETTIME4(){  
	    return this._settime4;  
	}
	
	public String getRINGTIME4(){  
	    return this._ringtime4;  
	}	
	
	public String getNOTE4(){  
	    return this._note4;  
	}
	
	public void setID4(int id){  
	    this._id4 = id;  
	}
	
	public void setSETTIME4(String settime){  
	    this._settime4 = settime;  
	}
	
	public void setRINGTIME4(String ringtime){  
	    this._ringtime4 = ringtime;  
	}	
	
	public void setNOTE4(String note){  
	    this._note4 = note;  
	}
}
