package com.galrolor.agriculture.entity

class CommonEntity
