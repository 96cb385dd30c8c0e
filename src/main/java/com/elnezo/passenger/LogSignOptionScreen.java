/*
 * Offers two entry points, Login and Signup, each opened with the Bungee fade transition. This
 * screen does not finish itself, so backing out of either one returns here.
 */
package com.elnezo.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import spencerstudios.com.bungeelib.Bungee;

public class LogSignOptionScreen extends AppCompatActivity {
    Button login,signup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_sign_screen);
        login=(Button) findViewById(R.id.login);
        signup=(Button) findViewById(R.id.sign_up);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LogSignOptionScreen.this,Login.class));
                // Called right after startActivity so the fade replaces the default transition for
                // this launch.
                Bungee.fade(LogSignOptionScreen.this);
            }
        });
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LogSignOptionScreen.this,Signup.class));
                Bungee.fade(LogSignOptionScreen.this);
            }
        });
    }
}
