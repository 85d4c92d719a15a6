/*
 * Wraps a private preferences file named "test" for string values and for the logged-in Student.
 * The student is kept as Gson JSON under STUDENT_STRING, and the string "-1" marks that no student
 * is stored.
 */
package com.brivotra.minicourse.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivotra.minicourse.bean.Student;

public class MySharedPreferences {
	private SharedPreferences sharedPreferences;
	public static final String STUDENT_STRING = "student_string";
	public MySharedPreferences(Context context){
		sharedPreferences = 	context.getSharedPreferences("test", Context.MODE_PRIVATE);
	}
	/**
	 * 
	 * @param k 键名
	 * @param v 值
	 */
	public void setStrng(String k,String v){
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString(k, v);
	// commit writes synchronously, so the value is saved when this returns.
	editor.commit();
	
	}
	/**
	 * 
	 * @param k 键
	 * @param dv 默认值
	 * @return 对应值
	 */
	public String getString(String k,String dv){
		return sharedPreferences.getString(k, dv);
	}
	
	public void setStudent(Student student){
		if(student==null)
			setStrng(STUDENT_STRING, "-1");
		else
			setStrng(STUDENT_STRING, new Gson().toJson(student));
	}
	public Student getStudent(){
		// A missing key and a stored "-1" both yield null; setStudent(null) writes that "-1".
		if(getString(STUDENT_STRING, "-1").equals("-1"))
			return null;
		Gson gson = new Gson();
		Student student = gson.fromJson(getString(STUDENT_STRING, ""), new TypeToken<Student> (){}.getType());
		return student;
	}
}
