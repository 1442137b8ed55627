/*
 * Maps a request code to an item request code. GET_MY_PHOTOS and CHECK_MY_PHOTO give 1,
 * GET_TAG_PHOTOS and CHECK_TAG_PHOTO give 2. Any other code throws InvalidParameterException.
 */
package cmsp.obmevo.task;

import cmsp.obmevo.ii.R;

import java.security.InvalidParameterException;

public class TaskTypeMapper {

    public static int convert(int requestCode) {
        int getItemRequestCode;

        // The comparison is against R.integer resource identifiers, not against the integer values
        // those resources hold.
        if (requestCode == R.integer.GET_MY_PHOTOS || requestCode == R.integer.CHECK_MY_PHOTO)
            getItemRequestCode = 1;
        else if (requestCode == R.integer.GET_TAG_PHOTOS || requestCode == R.integer.CHECK_TAG_PHOTO)
            getItemRequestCode = 2;
        else
            throw new InvalidParameterException("task code " + requestCode + " cannot convert");

        return getItemRequestCode;
    }

}
