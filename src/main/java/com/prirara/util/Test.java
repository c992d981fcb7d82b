/*
 * Holds a public static map filled with two entries when the class loads, and a private method
 * that inflates a dialog layout and sets it as an AlertDialog builder's view.
 */
package com.prirara.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.facebook.R;

import java.util.HashMap;

public class Test {
    private void init(Context context){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

// 获取布局
        View  view = View.inflate(context, R.layout.custom_dialog,null);



        builder.setView(view);



    }
    static public  HashMap<String, Integer> test = new HashMap<>();
    static {
        // The static block runs once at class initialisation; the map stays mutable by any caller.
        test.put("11",1);
        test.put("22",2);
    }

}
