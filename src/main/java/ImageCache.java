import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Description: utility class that caches raw images, so they are not
 *  loaded again on every request.
 */
public class ImageCache 
{
    private static boolean debug = false;

    /*
     * a cache of images: stores a hashtable of images, indexed with
     * the color in the high and the resourceID in the low 32 bits of a long.
     */
    private static Hashtable imageCache = new Hashtable(13);
    private static int tableOffset = 0;

    public static boolean isCached( int resourceID, int color) 
    {
        try {
	        // Flag 0x20 marks a resource as raw and therefore cacheable; an index out of range
	        // ends up in the catch and returns false.
	        if (( (ResourceTable.flags[tableOffset + (resourceID & 0xFFFF)]) &
	        		0x20 ) == 0)
	        {
	            return false;
	        }
	        else 
	        {
	            if (debug) System.out.println(" raw");
	
	            Long	key = new Long(((long) color << 32) | (resourceID & 0xFFFFFFFFL));
	
	            // get returns null if there is no image with this key
	            if (imageCache.get(key) != null) {
	                return true;
	            }
	            else {
	                return false;
	            }
	        }
        }
        catch (Exception e) {
            if (debug) e.printStackTrace();
            return false;
        }
    }


    /* retuns an Image form the cache,
     * color is specified to avoid duplication of images
     */
    public static Image getImage( int resourceID, int color ) 
    {
       Image image = null;

       try {
           if (debug) System.out.println("ImageCache.getImage("+resourceID+","+color+")");
    
           if (( (ResourceTable.flags[tableOffset + (resourceID & 0xFFFF)]) & 0x20) 
        		   != 0)
           {
        	   //image is raw
        	   if (debug) System.out.println(" raw");
        
        	   Long	 key = new Long( ((long) color << 32) | (resourceID & 0xFFFFFFFFL) );
        
        	   Object  value = imageCache.get(key); 
        	   // tries to get 
        	   // an image with this ID - if it finds it, then returns it,
        	   // otherwise the method get returns null
        	   if (value == null )  {
        		   if (debug) System.out.println("  cache miss");
                   /*
                    * The image is not in cache, get() returned null
                    */
        		   image =  ResourceManager.loadImage(
				                resourceID,
				                color);
                            
                   /*
                    *  Now, when the image is taken, it is neccesary to save it in a hash table
                    */
      
                   imageCache.put(key, image);  //puts the Image with its key into hashtable
               }
               else {
                   if (debug) System.out.println("  cache hit");
                   image = (Image) value;
               }

           } else {
               if (debug) System.out.println(" cooked");
               // Non-raw images are loaded again on every call and always with color 0, without
               // caching.
               image =  ResourceManager.loadImage( resourceID, 0);
           }

           if (debug && image==null ) {
               System.out.println(" ("+resourceID+","+color+") is null");
           }

           return image;
       } catch (Exception e) {
    	   
           if (debug) e.printStackTrace();
           return null;
       }
    }



       /** unloads an image from the cache; currently does nothing. */
    public static void unloadImage( int resourceID, int color ) {
        if (resourceID == -1) {
            return;
        }
    }


}
