package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendavel.legendshoppingapp.classes.MyApplication;

import java.io.Serializable;

/**
 * Single holder for the "MyPreferences" shared preferences file and one shared editor.
 */
public class CustomPreferences implements Serializable {

    // Preferences
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    // Singleton Access
    private static volatile CustomPreferences sSoleInstance;

    // private constructor to prevent reflection creation
    private CustomPreferences(){
        //Prevent form the reflection api.
        if (sSoleInstance != null){
            // Throws if an instance already exists, so reflection cannot create a second one.
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static CustomPreferences getInstance() {
        //Double check locking pattern
        if (sSoleInstance == null) { //Check for the first time

            // Double-checked locking: volatile makes the assigned instance visible to other
            // threads once set.
            synchronized (CustomPreferences.class) {   //Check for the second time.
                //if there is no instance available... create new one
                if (sSoleInstance == null) {
                    sSoleInstance = new CustomPreferences();

                    // Requires MyApplication's context to be available by the first call.
                    preferences = MyApplication.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                    // sSoleInstance is already set here, so getInstance() returns it without
                    // creating another instance.
                    editor = getInstance().preferences.edit();
                }
            }
        }
        return sSoleInstance;
    }

    //Make singleton from serialize and deserialize operation.
    protected CustomPreferences readResolve() {
        // Deserialization returns the existing singleton instead of a copy.
        return getInstance();
    }

}
