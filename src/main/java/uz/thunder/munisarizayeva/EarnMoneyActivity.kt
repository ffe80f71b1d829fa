/*
 * Shows the stored coin count and lets the user register a phone number. onCreate fills both views
 * from the private "sharedpreference" file, and the Save button runs savePhone, which keeps the
 * number there and writes the current coins to Firestore under it. Coins are only read here, never
 * changed.
 */
package uz.thunder.munisarizayeva

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.android.synthetic.main.activity_earn_money.*

/**
 * Shows the coins and saves the phone number that MainActivity.updateCoinDatabase syncs the coins
 * under (users/{phone}.coinMunisa).
 */
class EarnMoneyActivity : AppCompatActivity() {

    private val sharedPrefFile = "sharedpreference"
    lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earn_money)
        sharedPreferences = getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
        tvCoinEarn.text = "${sharedPreferences.getInt("coin", 0)}"
        // Shows the last saved number, or an empty field before any save.
        etPhone.setText(sharedPreferences.getString("phone", ""))
        btnSave.setOnClickListener { savePhone() }
    }

    fun savePhone() {
        val phoneNo = etPhone.text.toString().trim()
        // The check comes after trimming, so spaces alone count as empty and nothing is stored or
        // sent.
        if (phoneNo.isEmpty()) {
            Toast.makeText(this, "Enter your phone number", Toast.LENGTH_SHORT).show()
            return
        }
        sharedPreferences.edit().putString("phone", phoneNo).apply()
        val coin = sharedPreferences.getInt("coin", 0)
        // set replaces the whole users/{phone} document with this one field, and the phone stays
        // saved whether or not the write succeeds.
        FirebaseFirestore.getInstance().collection("users").document(phoneNo)
            .set(hashMapOf("coinMunisa" to coin))
            .addOnSuccessListener { Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show() }
            .addOnFailureListener { Toast.makeText(this, "Not saved, try again", Toast.LENGTH_SHORT).show() }
    }
}
