[playlist]
NumberOfEntries=2
File1=iqamah.ogg
Title1=Iqamah
File2=dua.ogg
Title2=Dua
Version=2
